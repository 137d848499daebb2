/*
 * Wraps a cloud storage REST service for folders and files: each call builds a URL from a format
 * template, the static ENV, the user ID and the service ID, gets an OAuthRequest from the ISSO
 * given to the constructor, sends it, and returns the raw Response or a parsed StorageResponse.
 * Folder and File are inner (non-static) classes, so they read the enclosing instance's mSSO,
 * mServiceId and userId_; the constructor makes one of each, reached through getFolderApi and
 * getFileApi. Most methods catch exceptions, log them, and return null, an empty string, an empty
 * list or false instead of throwing, so callers must check results. Several helpers build a fresh
 * NitrogenApi with the same settings and use its Folder to list, flush or create before parsing
 * the XML body.
 */
package com.evrinex.fbd.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evrinex.fbd.cloud.response.StorageResponse;
import com.evrinex.fbd.cloud.response.xml.StoredItem;
import com.evrinex.fbd.utils.BitmapManipulator;
import com.evrinex.fbd.utils.XMLResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.scribe.model.OAuthRequest;
import org.scribe.model.ParameterList;
import org.scribe.model.Response;
import org.scribe.model.Verb;

public class NitrogenApi {
	
	public static final String FORCE_EFFECT_FOLDER = "ForceEffect Files";
	public static final String FORCE_EFFECT_MOTION_FOLDER = "ForceEffect Motion Files";
	
	public static String ENV = "";

	/**
	 * Read once at class load from the system property fbd.storage.url; every use formats it with
	 * ENV, and an override without a %s simply ignores ENV.
	 */
	public static final String STORAGE_FORMAT_URL = System.getProperty("fbd.storage.url", "https://api%s.evrinex.com/storage");
	public static final String SHARED_FORMAT_URL = "https://api%s.evrinex.com/shared";
	
	/**
	 * Combined with "-deletemode" to form the header that the delete methods send for a permanent
	 * delete.
	 */
	public static final String X_ADS_PREFIX = "x-ads";
	public static final String X_ADS_NAME = "x-ads-name";
	public static final String X_ADS_META_PREFIX = "x-ads-meta";
	public static final String X_ADS_FILESIZE = "x-ads-filesize";
	
	/**
	 * Used with ME_USER by the shorter constructors when no service or user is given.
	 */
	public static final String DEFAULT_SERVICE_ID = "my";
	public static final String ME_USER = "@me";
	
	/**
	 * Folder-level calls; as an inner class it needs an enclosing NitrogenApi and uses that
	 * instance's SSO, service and user.
	 */
	public class Folder {
		public static final String ROOT_FOLDER = "@root";
		public static final String ANY_FOLDER = "@any";
	
		protected String getUrl(String folderId) {
			return String.format(
					"%s/folders/v1/user/%s/service/%s/folder/%s", 
						String.format(STORAGE_FORMAT_URL, ENV), 
						userId_, 
						mServiceId, 
						folderId);
		}

	/* FLUSH CACHE */
		public void flushCache() { // by default we ask nitrogen service to flush Cache of our files
			// Passes ME_USER as the folder id, so the PUT goes to the folder URL ending in
			// /folder/@me.
			flushCache(ME_USER);
		}
		
		public void flushCache(String userId) { // folder ID can be specified e.g. user ID or group ID			
			// Null metadata means a PUT with no extra headers; the response is discarded and
			// failures are only logged.
			updateMetadataInternal(
					userId, 
					null);
		}
	
	/* LIST */
		public Response listInternal(String folderId, ParameterList parameters) {
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.GET, getUrl(folderId), parameters);
			
			try
			{
				response = req.send();
			}
			catch(Exception e)
			{
				Log.e("list", e.getMessage());
				response = null;
			}
			return response;
		}
		
	// CREATE
		protected Response createInternal(String folderId, String name, Map<String, String> metadata) {
			Response response = null;
			// Query parameters are not passed for creation; the folder name travels only in a
			// header.
			OAuthRequest req = mSSO.createRequest(Verb.POST, getUrl(folderId), null);
			try
			{
				if(metadata != null) {
					Set<Entry<String, String>> entries = metadata.entrySet();
					for (Iterator<Entry<String, String>> i = entries.iterator(); i.hasNext(); ) {
						Entry<String, String> data = i.next();
						
						// Each metadata entry becomes one request header, added before the name
						// header.
						req.addHeader(data.getKey(), data.getValue());
					}
				}
				
				req.addHeader(X_ADS_NAME, name);
				response = req.send();
			}
			catch(Exception ex)
			{
				Log.e("create", ex.getMessage(), ex);
				response = null;
			}
			return response;
		}
		/**
		 * Always creates under ROOT_FOLDER after flushing the cache, then looks up the new folder
		 * by name in the returned XML; any exception, including a null response from
		 * createInternal, yields "".
		 */
		public String createFolder(String folderName){
			String folderId = "";
			NitrogenApi nitrogenApi = new NitrogenApi(mSSO, mServiceId, userId_);
			Folder folderApi = nitrogenApi.getFolderApi();
			try
			{
				folderApi.flushCache();
				Response httpResponse = folderApi.createInternal(ROOT_FOLDER, folderName, null); 
				String response = httpResponse.getBody();
				XMLResponseParser parser = new XMLResponseParser(response);
				folderId = parser.GetSpecificFolderId(folderName);
			}
			catch(Exception ex)
			{
				Log.e("Exception", ex.getMessage(), ex);
			}
			return folderId;
		}
		/**
		 * Find-or-create: lists the root after a cache flush and, when no folder of that name is
		 * found (empty id), calls createFolder, so repeated calls return the same folder instead
		 * of making duplicates.
		 */
		public String getFolderId(String folderName){
			String folderId = "";
			NitrogenApi nitrogenApi = new NitrogenApi(mSSO, mServiceId, userId_);
			Folder folderApi = nitrogenApi.getFolderApi();
			try
			{
				folderApi.flushCache();
				Response httpResponse = folderApi.listInternal(ROOT_FOLDER, null); 
				String response = httpResponse.getBody();
				XMLResponseParser parser = new XMLResponseParser(response);
				folderId = parser.GetSpecificFolderId(folderName);
				if(folderId.length() == 0){
					folderId = createFolder(folderName);
				}
				Log.i("Folder ID", folderId);
			}
			catch(Exception ex)
			{
				Log.e("Exception", ex.getMessage(), ex);
			}
			return folderId;
		}
	
	// UPDATE	
		protected Response updateMetadataInternal(String id, Map<String, String> metadata) {
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.PUT, getUrl(id), null);
			try
			  {
				if(metadata != null) {
					Set<Entry<String, String>> entries = metadata.entrySet();
					for (Iterator<Entry<String, String>> i = entries.iterator(); i.hasNext(); ) {
						Entry<String, String> data = i.next();
						req.addHeader(data.getKey(), data.getValue());
					}
				}					
				response = req.send();
			}
			catch(Exception ex)
			{
				Log.e("update_metadata", ex.getMessage(), ex);
				response = null;
			}
			return response;
		}
		
	// OTHER
		public StorageResponse list(String id, ParameterList parameters) {
			StorageResponse sr = null;
			
			try {
				Response res = listInternal(id, parameters);
				sr = new StorageResponse(res.getStream());
			} catch (Exception e) {
				Log.e("List", e.getMessage());
			}
			
			return sr;
		}
		
		public StorageResponse create(String folderId, String name, Map<String, String> metadata) {
			StorageResponse sr = null;
			
			try {
				Response res = createInternal(folderId, name, metadata);
				sr = new StorageResponse(res.getStream());
			} catch (Exception e) {
				Log.e("Create", e.getMessage());
			}
			
			return sr;
		}
		
		/**
		 * Same null-on-failure contract as list and create.
		 */
		public StorageResponse updateMetadata(String id, Map<String, String> metadata) {
			StorageResponse sr = null;
			
			try {
				Response res = updateMetadataInternal(id, metadata);
				sr = new StorageResponse(res.getStream());
			} catch (Exception e) {
				Log.e("UpdateMetadata", e.getMessage());
			}
			
			return sr;
		}
		
		
	
		/**
		 * A plain DELETE by default; permanent adds the x-ads-deletemode: purge header. The
		 * request is built outside the try, so only send failures become null.
		 */
		public Response delete(String id, boolean permanent)	{
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.DELETE, getUrl(id), null);
			if(permanent) {
				req.addHeader(X_ADS_PREFIX + "-deletemode", "purge");
			}
			
			try {
				response = req.send();
			}
			catch(Exception e)
			{
				Log.e("Exception", e.getMessage());
				response = null;
			}
			return response;
		}
		
		public Response purge(String id) {
			return delete(id, true);
		}
	} // class Folder
	
	/**
	 * File-level calls; URLs differ from Folder's by the /files/v1 path and an optional /file/<id>
	 * suffix.
	 */
	public class File {
		protected String getUrl(String folderId) {
			return String.format(
					"%s/files/v1/user/%s/service/%s/folder/%s", 
						String.format(STORAGE_FORMAT_URL, ENV), 
						userId_,
						mServiceId, 
						folderId);
		}
		
		protected String getUrl(String folderId, String fileId) {
			return String.format(
					"%s/files/v1/user/%s/service/%s/folder/%s/file/%s", 
						String.format(STORAGE_FORMAT_URL, ENV), 
						userId_,
						mServiceId, 
						folderId,
						fileId);
		}
		
	/* FLUSH CACHE */
		public boolean flushCache(String folderId, String fileId) {
			boolean result = false;
			Response res = updateMetadataInternal(
					folderId, 
					fileId, 
					null);
			
			if(res != null && res.getCode() == response_OK) {
				result = true;
			}
			
			return result;
		}
		
	/* METADATA */
		protected Response updateMetadataInternal(String folderId, String fileId, Map<String, String> metadata) {
			Response response = null;
			
			OAuthRequest req = mSSO.createRequest(Verb.PUT, getUrl(folderId, fileId), null);
			try
			  {
				if(metadata != null) {
					Set<Entry<String, String>> entries = metadata.entrySet();
					for (Iterator<Entry<String, String>> i = entries.iterator(); i.hasNext(); ) {
						Entry<String, String> data = i.next();
						req.addHeader(data.getKey(), data.getValue());
					}
				}					
				response = req.send();
			}
			catch(Exception e)
			{
				Log.e("update_metadata", e.getMessage());
				response = null;
			}
			
			return response;
		}

		/**
		 * Returns null when the update failed to send or its body could not be parsed.
		 */
		public StorageResponse updateMetadata(String folderId, String fileId, Map<String, String> metadata) {
			StorageResponse sr = null;
			
			try {
				Response res = updateMetadataInternal(folderId, fileId, metadata);
				sr = new StorageResponse(res.getStream());
			} catch (Exception e) {
				Log.e("UpdateMetadata", e.getMessage());
			}
			return sr;
		}
		
		/**
		 * Lists the folder through a fresh Folder and asks the parser for the id matching
		 * fileName; returns "" on any exception. The full list body is logged at info level.
		 */
		public final  String getFileId(String folderId, String fileName){
			String fileId = "";
			
			try{
				NitrogenApi nitrogenApi = new NitrogenApi(mSSO, mServiceId, userId_);
				Folder folderApi = nitrogenApi.getFolderApi();
				Response httpResponse = folderApi.listInternal(folderId, null);
				String listResponse = httpResponse.getBody();
				Log.i("list response:", listResponse);
				XMLResponseParser parser = new XMLResponseParser(listResponse);
				fileId = parser.GetSpecificFileId(fileName);
			}
			catch(Exception ex){
				Log.e("Exception in GetFileId", ex.getMessage(), ex);
			}
			
			return fileId;
		}
		
		/**
		 * Returns [fileId, versionId] for the first listed item whose name equals fileName exactly
		 * (compareTo is case-sensitive), or an empty list when nothing matches or any step fails,
		 * so callers must check the size before indexing.
		 */
		public final  ArrayList<String> getFileIdVithRevision(String folderId, String fileName){
			ArrayList<String> id = new ArrayList<String>();
			try{
				NitrogenApi nitrogenApi = new NitrogenApi(mSSO, mServiceId, userId_);
				Folder folderApi = nitrogenApi.getFolderApi();
				Response httpResponse = folderApi.listInternal(folderId, null);
				StorageResponse sr = new StorageResponse(httpResponse.getStream());
				com.evrinex.fbd.cloud.response.xml.Response listResponse = sr.getResponse();
				List<StoredItem> items = listResponse.getFiles().getFilesList();
				for(StoredItem item: items  ){
					String fileNameForCompare = item.getName();
					if(fileNameForCompare.compareTo(fileName)==0 ){
						id.add(item.getId());
						id.add(item.getVersionId());
						// Stops at the first match, so with duplicate names only the first listed
						// file is returned.
						break;
					}
				}
			}
			catch(Exception ex){
				Log.e("Exception in GetFileId", ex.getMessage(), ex);
			}
			
			return id;
		}
		
	// UPDATE
		public Response update(String folderId, String fileId, String fileName, byte[] filecontent) {
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.PUT, getUrl(folderId, fileId), null);
			req.addHeader(X_ADS_NAME, fileName);
			req.addHeader(X_ADS_FILESIZE, ""+filecontent.length);
			req.addPayload(filecontent);
			Log.i("request:", req.toString());
			try {
				response = req.send();
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
				response = null;
			}
			return response;
		}
		
	// UPLOAD
		protected String generateBoundary() {
			char[] MULTIPART_CHARS = 
					"-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
							.toCharArray();
			StringBuilder buffer = new StringBuilder();
			Random rand = new Random();
			// rand.nextInt(11) returns 0..10, hence the 30..40 range.
			int count = rand.nextInt(11) + 30; // a random size from 30 to 40

			for (int i = 0; i < count; i++) {
				// The alphabet has 64 characters; a random 30+ character boundary is very unlikely
				// to occur inside binary data, which multipart framing requires.
				buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
			}
			return buffer.toString();
		}

		/**
		 * Builds a single-part multipart body by hand: part headers, the raw image bytes, then the
		 * closing delimiter; the part is always named afe-preview.jpg. Send failures return null
		 * rather than throwing.
		 */
		protected Response uploadFilePicture(String url, byte[] picture) throws IOException {
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.POST, url, null);
			String fileName = "afe-preview.jpg";
			String boundary = generateBoundary();

			req.addHeader("Content-Type",
					"multipart/form-data; charset=utf-8; boundary=" + boundary);

			// Generate payload, part1
			String strPayloadP1 = "--" + boundary;
			strPayloadP1 += "\r\n";
			strPayloadP1 += "Content-Disposition: form-data; name=\"filename\"; "
					+ "filename=\"" + fileName + "\"\r\n";
			strPayloadP1 += "Content-Type: application/x-binary\r\n";
			strPayloadP1 += "Content-Length: " + picture.length + "\r\n\r\n";
			// Every character here is ASCII, so the platform default charset used by getBytes does
			// not change the byte count.
			byte[] baPayloadP1 = strPayloadP1.getBytes();

			// payload part2
			String strPayloadP2 = "\r\n--" + boundary + "--\r\n";
			byte[] baPayloadP2 = strPayloadP2.getBytes();

			// to buffer (part1, file data, part2)
			byte[] baPayload = new byte[baPayloadP1.length + picture.length
					+ baPayloadP2.length];

			System.arraycopy(baPayloadP1, 0, baPayload, 0, baPayloadP1.length);
			System.arraycopy(picture, 0, baPayload, baPayloadP1.length,
					picture.length);
			System.arraycopy(baPayloadP2, 0, baPayload, baPayloadP1.length
					+ picture.length, baPayloadP2.length);

			// Set explicitly to the whole assembled body, not just the picture's size in the part
			// header.
			req.addHeader("Content-Length", "" + baPayload.length);

			// add payload to request
			req.addPayload(baPayload);

			// send Request
			try {
				response = req.send();
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
				response = null;
			}
			return response;
		}
		/**
		 * JPEG quality (0 to 100) used when recompressing the preview into a thumbnail.
		 */
		private final static int thumbnail_Quality = 60;
		private final static int response_OK = 200;
		public boolean uploadPreviewAndThumbnail(String folderId, String fileId, String versionId, byte[] preview) {
			boolean result = true;
			
			if(folderId.length() == 0 || fileId.length() == 0 || versionId.length() == 0 || preview == null) {
				return false;
			}
			
			try {
				// prepare thumbnail
				
				BitmapFactory.Options opts = BitmapManipulator.bitmapQualityOptions();
				
				// BitmapFactory returns null for undecodable bytes; compress then throws, which
				// the catch turns into false.
				Bitmap previewBitmap = BitmapFactory.decodeByteArray(preview, 0, preview.length, opts);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				previewBitmap.compress(Bitmap.CompressFormat.JPEG, thumbnail_Quality, stream);
				byte[] thumbnail = stream.toByteArray();
				stream.close();
				
				// upload thumbnail
				String urlThumbnail = String.format("%s/translation/v1/user/@me/service/my/folder/%s/file/%s/versions/%s/thumbnail/afe-preview.jpg"
						, String.format(STORAGE_FORMAT_URL, ENV), folderId, fileId, versionId);
				Response responseThumbnail = uploadFilePicture(urlThumbnail, thumbnail);
				
				// A null response from uploadFilePicture throws on getCode and ends in the catch
				// with false.
				if(responseThumbnail.getCode() != response_OK) {
					// retry the thumbnail upload only once
					responseThumbnail = uploadFilePicture(urlThumbnail, thumbnail);
					if(responseThumbnail.getCode() != response_OK) {
						// A thumbnail that fails twice aborts at once, so no preview is attempted.
						return false;
					}
				}
				
				// upload preview
				XMLResponseParser parser = new XMLResponseParser(responseThumbnail.getBody());
				// The preview URL uses the version id from the thumbnail upload's reply, not the
				// versionId argument.
				String versionIdForPreview = parser.GetFileVersionId(fileId);
				String urlPreview = String.format("%s/translation/v1/user/@me/service/my/folder/%s/file/%s/versions/%s/preview/afe-preview.jpg"
						, String.format(STORAGE_FORMAT_URL, ENV), folderId, fileId, versionIdForPreview);
				
				Response responsePreview = uploadFilePicture(urlPreview, preview);
				
				if(responsePreview.getCode() != response_OK) {
					// retry the preview upload only once
					responsePreview = uploadFilePicture(urlPreview, preview);
					if(responsePreview.getCode() != response_OK) {
						// A failed preview does not stop the method: the folder is still listed,
						// but the result stays false.
						result = false;
					}
				}
				
				// list the folder afterwards
				NitrogenApi nitrogenApi = new NitrogenApi(mSSO, mServiceId, userId_);
				Folder folderApi = nitrogenApi.getFolderApi();
				Response listResponse = folderApi.listInternal(folderId, null);
				
				// Even after both uploads succeed, a non-200 listing makes the whole call report
				// false.
				if(listResponse.getCode() != response_OK) {
					result = false;
				}
			}
			catch(Exception ex) {
				Log.e("uploadPreviewAndThumbnail exception", ex.getMessage());
				result = false;
			}
			
			
			
			return result;
		}
		
		
		/**
		 * Multipart POST to the folder URL creating a new file. Unlike uploadFilePicture, part1
		 * starts with CRLF before the first delimiter, which multipart parsers treat as an empty
		 * preamble.
		 */
		public Response upload(String folderId, String fileName, byte[] filecontent) {
			Response response = null;
			// Create the request
			OAuthRequest req = mSSO.createRequest(Verb.POST, getUrl(folderId), null);
			
			String boundary = generateBoundary();

			req.addHeader("Content-Type",
				"multipart/form-data; charset=utf-8; boundary=" + boundary);
			
			// Generate payload, part1
			String strPayloadP1 = "\r\n--" + boundary;
			strPayloadP1 += "\r\n";
			strPayloadP1 += "Content-Disposition: form-data; name=\"filename\"; "
					+ "filename=\"" + fileName + "\"\r\n";
			strPayloadP1 += "Content-Type: application/x-binary\r\n";
			strPayloadP1 += "Content-Length: " + filecontent.length + "\r\n";
			strPayloadP1 += "\r\n";
			byte[] baPayloadP1 = strPayloadP1.getBytes();
			
			// payload part2
			String strPayloadP2 = "\r\n--" + boundary + "--\r\n";
			byte[] baPayloadP2 = strPayloadP2.getBytes();
			
			// to buffer (part1, file data, part2)
			byte[] baPayload = new byte[baPayloadP1.length+filecontent.length+baPayloadP2.length];

			System.arraycopy(baPayloadP1, 0, baPayload, 0, baPayloadP1.length);
			System.arraycopy(filecontent, 0, baPayload, baPayloadP1.length, filecontent.length);
			System.arraycopy(baPayloadP2, 0, baPayload, baPayloadP1.length+filecontent.length, baPayloadP2.length);
			
			// Content-Length covers part1, the file bytes and the closing delimiter together.
			req.addHeader("Content-Length", ""+baPayload.length);

			// add payload to request
			req.addPayload(baPayload);
			Log.i("request:", req.toString());
			// send Request
			try
			{
				response = req.send();
			}
			catch(Exception e)
			{
				Log.e("Exception", e.getMessage());
				response = null;
			}
			return response;
		}
	// DOWNLOAD	
		public Response download(String folderId, String fileId) {
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.GET, getUrl(folderId, fileId), null);
			
			
			try
			{
				response = req.send();
			}
			catch(Exception e)
			{
				Log.e("Exception", e.getMessage());
				response = null;
			}
			return response;
		}
		
	// DELETE
		public Response delete(String folderId, String fileId, boolean permanent)	{
			Response response = null;
			OAuthRequest req = mSSO.createRequest(Verb.DELETE, getUrl(folderId, fileId), null);
			if(permanent) {
				req.addHeader(X_ADS_PREFIX + "-deletemode", "purge");
			}
			
			try
			{
				response = req.send();
			}
			catch(Exception e)
			{
				Log.e("Exception", e.getMessage());
				response = null;
			}
			return response;
		}
		
		public Response purge(String folderId, String fileId) {
			return delete(folderId, fileId, true);
		}
	} // class File
	
// DEFAULT CONSTRUCTOR	
	protected ISSO mSSO = null;
	protected String mServiceId = null;
	protected String userId_ = null;
	
	/**
	 * Created once per instance by the constructor, so getFolderApi and getFileApi always return
	 * the same objects.
	 */
	protected Folder mFolder = null;
	protected File mFile = null;
	
	/**
	 * Stores the settings before creating Folder and File, which read them on each call rather
	 * than copying them.
	 */
	public NitrogenApi(ISSO sso, String serviceId, String userId) {
		mSSO = sso;
		mServiceId = serviceId;
		userId_ = userId;
		
		mFolder = new Folder();
		mFile = new File();
	}
	
	public NitrogenApi(ISSO sso) {
		this(sso, DEFAULT_SERVICE_ID, ME_USER);
	}
	
	public NitrogenApi(ISSO sso, String serviceId) {
		this(sso, serviceId, ME_USER);
	}
	
	public Folder getFolderApi() {
		return mFolder;
	}
	
	public File getFileApi() {
		return mFile;
	}

	/* ===================================
	 * PREVIEW MAKE API
	 */
	
	public static final String IMAGE_URL_TEMPLATE_OFFICIAL = "%s/translation/v1/user/@me/service/my/folder/%s/file/%s/versions/%s/preview/afe-preview.jpg";
	/**
	 * Arguments are the storage base, folder id, file id and version id, in the same form as the
	 * thumbnail URL built inline in uploadPreviewAndThumbnail.
	 */
	public static final String IMAGE_URL_TEMPLATE_THUMBNAIL = "%s/translation/v1/user/@me/service/my/folder/%s/file/%s/versions/%s/thumbnail/afe-preview.jpg";
	

}
