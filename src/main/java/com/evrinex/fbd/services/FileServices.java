/*
 * Resolves the app's storage folders and manages the files inside them. The app folder is on
 * external storage when it is mounted, otherwise in the app's private storage, and the cache,
 * export and report folders are subfolders of it. Documents are listed by extension, bundled
 * assets (samples and report resources) are copied or read, URLs are downloaded into the cache
 * folder, and preview and video file names are derived from document paths. Folders are deleted
 * recursively. Native methods supply the document extension, MIME type, temp names and the path
 * delimiter.
 */
package com.evrinex.fbd.services;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.evrinex.fbd.core.FBDRecovery;
import com.evrinex.fbd.utils.BitmapManipulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class FileServices {

	public native String GetAppExtension();
	public native String GetAppExtension(int appType);
    public native String GetAppMimeType(int appType);

	public static final int APPLICATION_TYPE_AFE = 0;
	public static final int APPLICATION_TYPE_AFEM = 1;
	
	 /**
	  * The folder name depends on which app variant PlatformServices reports.
	  */
	 private static String GetExternalStorageAppPath(){
	        return PlatformServices.GetInstance().IsForceEffectApp() ? "/com.evrinex.forceeffect" : "/com.evrinex.forceeffectmotion";
	 }
	 /**
	  * Only a fully mounted state counts. A read-only mount or missing media returns false.
	  */
	 boolean isExternalStorageEnabled(){
		 String state = Environment.getExternalStorageState();
		 if (Environment.MEDIA_MOUNTED.equals(state)) {
			 return true;
		 }else{
			 return false;
		 }
	 }
	/**
	 * When storage is mounted, the result is the external root plus the variant folder. Otherwise
	 * it is the private folder from getDir(""), or null when AppManager has no application context
	 * yet.
	 */
	public String getApplicationDirPath() {
		  if (isExternalStorageEnabled()) {
			  String strSD = Environment.getExternalStorageDirectory()
				         .getAbsolutePath();
			 return strSD  + GetExternalStorageAppPath();
		  }else{
			   if (AppManager.getInstance().getApplicationContext() != null)
				      return AppManager.getInstance().getApplicationContext()
				         .getDir("", Context.MODE_PRIVATE)
				         .getAbsolutePath();
			 }
		 return null;
	}
      private static final String TEMP_FOLDER = "/temp";
    /**
     * URLToFile downloads into this folder and deleteTempDir removes it.
     */
    public String getApplicationCacheDirPath(){
        return getApplicationDirPath() + TEMP_FOLDER;        
    }
    
    private static final String EXPORT_FOLDER = "/lastExport";
    
  public  String getApplicationExportTempDirPath(){
      return getApplicationDirPath() + EXPORT_FOLDER;
    }
  
  /**
   * Unlike getApplicationDirPath, this does not check whether storage is mounted.
   */
  public String getExternalStoragePath()
  {
	  return Environment.getExternalStorageDirectory()
				         .getAbsolutePath(); 
  }
  
  private static final String REPORT_FOLDER = "/R";
  private static final String REPORTNAME = "Report.html";
  
  public  String getReportFolderPath() {
      return getApplicationDirPath() + REPORT_FOLDER;
  }
  
  /**
   * An empty name falls back to Report.html, so "" gives "<app dir>/R/Report.html". A null name
   * throws on length().
   */
  public String getReportFullPath(String szFileName)
  {
      if (szFileName.length() < 1)
      {
          szFileName = REPORTNAME;
      }
      return (getReportFolderPath() + "/" + szFileName);
  }
  
  // returns the file paths in alphabetical order.
  public String [] GetAllExistingDocuments()
  {
	      File documentFolder = new File(getApplicationDirPath());
          // The native extension gets a leading dot. The filter lowercases each file name but not
          // this extension, so matching ignores case only if the native extension is lowercase.
          String appExtension = "." + GetAppExtension();
          FileTypeFilter filter = new FileTypeFilter(appExtension);  
          File[] listOfFiles = documentFolder.listFiles(filter);
          String [] docs = null;
          // listFiles returns null when the folder is missing, is not a directory, or cannot be
          // read, and the caller then gets an empty array rather than null.
          if (listOfFiles == null)
          {
        	  docs = new String[0];
          }
          else
          {
	          docs = new String [listOfFiles.length];
	    	  for (int i = 0; i < listOfFiles.length; i++){
		         File file = listOfFiles[i];
	       	     docs[i] = file.getAbsolutePath();
	      }
       	  // compareTo orders by UTF-16 code, so capitals sort first: "/d/Zed.afe" comes before
       	  // "/d/alpha.afe".
       	  Arrays.sort(docs, new Comparator<String>(){
			public int compare(String str1, String str2){
				return str1.compareTo(str2);
	    	 }
	      }); 
          }
          return docs;
          
  }
 
  // accepts file names ending with the given extension.
  class FileTypeFilter implements FilenameFilter {
      /**
       * Holds the suffix including its dot, such as ".afe", and is compared against the lowercased
       * file name.
       */
      private String  m_fileType;
        
         public FileTypeFilter(String type){
             m_fileType = type;
         }
         public boolean isType(String strPath){
        	 return strPath.toLowerCase().endsWith(m_fileType);
         }
		@Override
		public boolean accept(File dir, String filename) {
			return isType(filename);
		}
     }
  
  /**
   * Same listing and sorting as GetAllExistingDocuments, but for files ending in ".corrupted".
   */
  public String [] GetAllCorruptedDocuments()
  {
	      File documentFolder = new File(getApplicationDirPath());
          String appExtension = ".corrupted";
          FileTypeFilter filter = new FileTypeFilter(appExtension);  
          File[] listOfFiles = documentFolder.listFiles(filter);
          String [] docs = null;
          if (listOfFiles == null)
          {
        	  docs = new String[0];
          }
          else{
	          docs = new String [listOfFiles.length];
	    	  for (int i = 0; i < listOfFiles.length; i++){
		         File file = listOfFiles[i];
	       	     docs[i] = file.getAbsolutePath();
	      }
       	  Arrays.sort(docs, new Comparator<String>(){
			public int compare(String str1, String str2){
				return str1.compareTo(str2);
	    	 }
	      }); 
          }
          return docs;
          
  }
  public boolean SaveDocPreviewFile(String rawData,
		  							int lenght,
		  							String szfullPath,
		  							float width, 
		  							float height)
  {
	  return false;
  }
  
  
  /**
   * Returns the text of the asset "report/<szFileName>" only on an exact name match. It returns ""
   * when there is no match or reading fails, and convertStreamToString closes the stream.
   */
  public String getContentOfResourceFile(String szFileName)
  {
	  String szResult = "";
		// Requires a current activity, because assets are read through it.
		AssetManager assetMgr = AppManager.getInstance().getCurrentActivity().getAssets();
		InputStream is = null;
		try {
			String szSampleName = "report";
			String[] fileNames = assetMgr.list(szSampleName);
			for (int i = 0; i < fileNames.length; i++)
			{
				if (fileNames[i].equals(szFileName))
				{
					String szSrc = szSampleName + "/" + fileNames[i];
					is = assetMgr.open(szSrc);
					szResult = convertStreamToString(is);
					break;
				}
	     	}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		  
		return szResult;
	  
  }
  
  /**
   * I1 holds the height and I2 the width, in that order. O is the alpha-only bitmap, not the
   * decoded original.
   */
  public ArgInfo GetBitmapInfo(String strFullPath)
  {
	 //Decode the bitmap
	 Bitmap bmpProfile = BitmapManipulator.DecodeFromFileName(strFullPath);
	 
     // extract all alpha components to compute the bitmap in B&W
	 bmpProfile = bmpProfile.extractAlpha();
	 
	 Log.v("FBDLOG", "GetBitmapInfo");
	 Log.v("FBDLOG", strFullPath);
     int w = bmpProfile.getWidth();
     int h = bmpProfile.getHeight();
     ArgInfo info = new  ArgInfo();
     info.I1 = h;
     info.I2 = w;
     info.O = bmpProfile;
     return info;
	
  }
  private String convertStreamToString(InputStream is) throws IOException {
		/*
		 * To convert the InputStream to String we use the
		 * Reader.read(char[] buffer) method. We iterate until the Reader
		 * return -1 which means there's no more data to read. We use the
		 * StringWriter class to produce the string.
		 */
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				// The bytes are decoded as UTF-8 and read in chunks of up to 1024 characters.
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even when reading throws, and the exception still reaches
				// the caller.
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}
  
  /**
   * Streams strUrl into "<cache dir>/<fileId>", overwriting any file with that name, and returns
   * the path or null. For an exception before the output file opens, output stays null and the
   * method reaches the final return null.
   */
  public String URLToFile(String strUrl, String fileId)
  {
      InputStream input = null;
      FileOutputStream output = null;
      File outDir = new File(getApplicationCacheDirPath());
      // The folder must exist before FileOutputStream is opened on a file inside it.
      outDir.mkdirs();
      String fileName = getApplicationCacheDirPath() + "/" + fileId;
      
      Log.d("FBDLOG","URLToFile");
      Log.d("FBDLOG",fileName);
      try
      {
          URL url = new URL(strUrl);
          input = url.openStream();
          output = new FileOutputStream(new File(fileName));
          byte[] b = new byte[1024];
          int read = -1 ;
          
                  while((read = input.read(b)) != -1){
                      output.write(b, 0, read);
                  }       
          
      }catch(Exception e)
      {
          Log.e("Exception",e.getMessage(),e);
          fileName = null; // a partial download is no file
      }
      finally
      {
          if(input !=null){
              try {
                  input.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          // the path is returned only once the output file was closed
          if(output != null){
              try {
                  output.close();
                  return fileName;
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
      return null;
  }

  public void saveDocIdx()
  {
	  FBDRecovery.getInstance().OnEnsureToSaveDoc();
  }
  /**
   * Cuts at the last '.' and appends "L.jpg", so "/d/Bridge.afe" gives "/d/BridgeL.jpg". An empty
   * name returns null, and a name with no '.' makes substring(0, -1) throw.
   */
  public static String getLandscapePreviewFileName(String strDocumentName)
  {
  	if (strDocumentName.length() < 1)
  	{
  		return null;
  	}
  	int index = strDocumentName.lastIndexOf('.');
    String previewfilename = strDocumentName.substring(0, index);
    previewfilename = previewfilename + "L.jpg";
  	return previewfilename;
  }public static String getPortraitPreviewFileName(String strDocumentName)
  {
  	if (strDocumentName.length() < 1)
  	{
  		return null;
  	}
  	int index = strDocumentName.lastIndexOf('.');
    String previewfilename = strDocumentName.substring(0, index);
    previewfilename = previewfilename + "P.jpg";
  	return previewfilename;
  }
	public native String getDocumentsDirectory();
	
   /**
    * Copies every asset under "Samples" into the app folder, creating the folder first if needed.
    * A failure on one file is caught inside the loop so the remaining files are still copied.
    */
   public void CopySampleFiles()
   {
	  
	  String destDirPath = getApplicationDirPath();
	  File outFile = new File(destDirPath);
	  if (!outFile.exists()) {
		  outFile.mkdirs();
	  }
	  AssetManager assetMgr = AppManager.getInstance().getCurrentActivity().getAssets();

      try {
    	  String srDirPath = "Samples";
		String[] fileNames = assetMgr.list(srDirPath);
		for (String filename : fileNames)
		{
		     try {
		    	 String srcFileName = srDirPath + "/" + filename;
		 		  InputStream in = assetMgr.open(srcFileName);
		 		  String destFile = destDirPath + "/" + filename;
		 		  // Before each sample is overwritten, its portrait and landscape previews are
		 		  // removed. deleteDir on a plain file simply deletes it, and a missing file just
		 		  // returns false.
		 		  deleteDir(getPortraitPreviewFileName(destFile));
		 		  deleteDir(getLandscapePreviewFileName(destFile));
		 		  copyfile(in, destFile);
		 	} catch (Exception e) {
					e.printStackTrace();
		 	}
         }
		} catch (IOException e) {
		      System.out.println(e.getMessage());
		}
	  
   }
   /**
    * Only a missing source is reported here. Read and write errors are handled in the stream
    * overload.
    */
   public static void copyfile(String srFile,String dtFile){
       try{     
         File f1 = new File(srFile);
         InputStream in = new FileInputStream(f1);
         copyfile(in, dtFile);
       }
       catch(FileNotFoundException ex){
         System.out.println(ex.getMessage() + " in the specified directory.");
       }
   }
 /**
  * FileOutputStream truncates any existing destination, and data is copied in 1024-byte chunks.
  * Both streams are closed on success, and on an IOException they are closed in the catch.
  */
 public static void copyfile(InputStream in,String dtFile){
        OutputStream out = null;
        try{
          File f2 = new File(dtFile);
          out = new FileOutputStream(f2);

          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
          }
          in.close();
          out.close();
        }

        catch(IOException e){
           System.out.println(e.getMessage());
           try{
             in.close();
             if (out != null)
               out.close();
           }
           catch(IOException e2){
           }
        }
   }
 
 	/**
 	 * Goes through the PlatformServices singleton because this static method has no instance of
 	 * its own.
 	 */
 	public static void deleteTempDir(){
  		String szTempDir = PlatformServices.GetInstance().GetFiles().getApplicationCacheDirPath();
	    deleteDir(szTempDir);
	}
 	
	public static void deleteDir(String dirPath)
	{
		deleteDir(new File(dirPath));
	}
	
	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, returning false
	 * with the remaining entries left in place. A plain file skips the loop and is deleted
	 * directly.
	 */
	static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
		      String[] children = dir.list();
		      for (int i = 0; i < children.length; i++) {
		        boolean success = deleteDir(new File(dir, children[i]));
		        if (!success) {
		          return false;
		        }
		      }
		    }
	    // The directory is now empty so delete it
		return dir.delete();
	  }
	 /**
	  * Builds "<doc folder>/videos/yyyy-MM-dd-HH-mm-ss.avi", creating the videos folder with a
	  * single mkdir. A path without "/" makes substring(0, -1) throw, and the catch then yields
	  * "".
	  */
	 public final static String getVideoPath(String strDocPath)
	 {
	        try{
	            int indexExtension = strDocPath.lastIndexOf("/");
	            String moviePath = strDocPath.substring(0,indexExtension);
	            moviePath += "/videos/";
	            File videoFolder = new File(moviePath);
	            if(!videoFolder.exists()){
	                videoFolder.mkdir();
	            }
	            // The timestamp has one-second resolution, so two calls within the same second
	            // produce the same name.
	            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	            Calendar cal = Calendar.getInstance();
	            moviePath += df.format(cal.getTime());
	            return moviePath += ".avi";
	        }catch(Exception e){
	        }
	        return "";
	     }
	 public boolean FileExists(String szFullFileName)
	 {
			File f = new File(szFullFileName);
			return f.exists();
	 }
	 public native boolean IsMotionSampleInFE(String path);
	 public native boolean IsSampleDocument(String path);
     public native String GetTempFileName(String prefix, String extension);
     public native char GetPathDelimiter();
}
