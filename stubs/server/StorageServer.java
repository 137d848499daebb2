/*
 * Stand-in for the Nitrogen cloud storage server, for tests and local runs.
 *
 * A small HTTP server on 127.0.0.1 that answers the requests cloud/NitrogenApi makes (folder listing,
 * flush-cache, folder creation, multipart upload, update, thumbnail/preview upload, download) in the XML
 * that utils/XMLResponseParser and cloud/response/xml read. It keeps everything on disk under dataDir:
 *
 *   folders/<folderId>/folder.properties                  name, parent, modified (ms)
 *   folders/<folderId>/files/<fileId>/file.properties      name, versionId, size, modified (ms)
 *   folders/<folderId>/files/<fileId>/versions/<v>/content, thumbnail, preview
 *
 * "@root" and "@me" name the root folder (id "root"). Requests are not signed; no Authorization is needed.
 *
 *   java stubs/server/StorageServer.java <dataDir> [port]      (port 0 or none: a free one; prints the base URL)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageServer implements AutoCloseable {

	public static final String BASE_PATH = "/storage";
	public static final String ROOT_ID = "root";

	private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.:\\[\\]-]+");
	// NitrogenApi puts the name between quotes as it is (no escaping): it runs to the line's last quote
	private static final Pattern FILENAME = Pattern.compile("(?im)[;\\s]filename=\"(.*)\"\\s*$");
	private static final Pattern PART_LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)\\s*$");

	private final File dataDir;
	private final HttpServer server;
	private volatile boolean verbose = false;

	public StorageServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir.getAbsoluteFile();
		File root = new File(folderDir(ROOT_ID), "folder.properties");
		if (!root.isFile()) {
			Properties p = new Properties();
			p.setProperty("name", "root");
			p.setProperty("parent", "");
			p.setProperty("modified", String.valueOf(System.currentTimeMillis()));
			save(root, p);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE_PATH + "/", this::handle);
		server.start();
	}

	public static StorageServer start(File dataDir, int port) throws IOException {
		return new StorageServer(dataDir, port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What NitrogenApi's storage URL should be set to, e.g. http://127.0.0.1:8080/storage. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + BASE_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void close() {
		stop();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: java StorageServer.java <dataDir> [port]");
			System.exit(2);
		}
		StorageServer s = new StorageServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		s.verbose = true;
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println(s.getBaseUrl());
	}

	// ---- HTTP ------------------------------------------------------------------------------------

	private static final class HttpError extends Exception {
		final int code;

		HttpError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static HttpError bad(String message) {
		return new HttpError(400, message);
	}

	private static HttpError notFound(String message) {
		return new HttpError(404, message);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code;
		try {
			synchronized (this) {
				code = route(ex);
			}
		} catch (Exception e) {
			code = e instanceof HttpError ? ((HttpError) e).code : 500;
			String message = e instanceof HttpError ? e.getMessage() : String.valueOf(e);
			try {
				sendXml(ex, code, "<Response><error>" + esc(message) + "</error></Response>");
			} catch (IOException sendFailed) {
				// the reply had already begun, or the client has gone
			}
		} finally {
			ex.close();
		}
		if (verbose) {
			System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		}
	}

	/* Paths (after /storage), exactly as NitrogenApi builds them:
	 *   folders/v1/user/@me/service/my/folder/{f}                               GET list, PUT flush, POST create
	 *   files/v1/user/@me/service/my/folder/{f}                                 POST upload (multipart)
	 *   files/v1/user/@me/service/my/folder/{f}/file/{id}                       GET download, PUT update or flush
	 *   translation/v1/user/@me/service/my/folder/{f}/file/{id}/versions/{v}/{thumbnail|preview}/{name}
	 *                                                                           POST store (multipart), GET fetch */
	private int route(HttpExchange ex) throws Exception {
		String[] seg = ex.getRequestURI().getPath().substring(BASE_PATH.length() + 1).split("/", -1);
		String method = ex.getRequestMethod();
		if (seg.length < 8 || !"v1".equals(seg[1]) || !"user".equals(seg[2]) || !"@me".equals(seg[3])
				|| !"service".equals(seg[4]) || !"my".equals(seg[5]) || !"folder".equals(seg[6])) {
			throw notFound("no such resource");
		}
		String folderId = folder(seg[7]);
		String kind = seg[0];
		if ("folders".equals(kind) && seg.length == 8) {
			switch (method) {
				case "GET": return sendXml(ex, 200, listing(ex, folderId));
				case "PUT": return sendXml(ex, 200, "<Response/>");
				case "POST": return sendXml(ex, 200, createFolder(folderId, header(ex, "x-ads-name")));
				default: throw new HttpError(405, "method not allowed");
			}
		}
		if ("files".equals(kind) && seg.length == 8) {
			if (!"POST".equals(method)) {
				throw new HttpError(405, "method not allowed");
			}
			String[] part = new String[1];
			byte[] content = multipart(ex, part);
			String fileId = findFile(folderId, part[0]);
			return sendXml(ex, 200, storeVersion(ex, folderId, fileId != null ? fileId : newId(), part[0], content));
		}
		if (seg.length < 10 || !"file".equals(seg[8])) {
			throw notFound("no such resource");
		}
		String fileId = file(folderId, seg[9]);
		if ("files".equals(kind) && seg.length == 10) {
			switch (method) {
				case "GET":
					return send(ex, 200, "application/octet-stream", read(new File(versionDir(folderId, fileId, null), "content")));
				case "PUT": {
					String name = header(ex, "x-ads-name");
					byte[] body = ex.getRequestBody().readAllBytes();
					if (name == null && body.length == 0) {
						return sendXml(ex, 200, "<Response/>"); // flush cache
					}
					if (name == null || name.isBlank()) {
						throw bad("x-ads-name expected");
					}
					String size = ex.getRequestHeaders().getFirst("x-ads-filesize");
					if (size != null && !size.trim().equals(String.valueOf(body.length))) {
						throw bad("x-ads-filesize " + size + " but " + body.length + " bytes sent");
					}
					return sendXml(ex, 200, storeVersion(ex, folderId, fileId, name, body));
				}
				default: throw new HttpError(405, "method not allowed");
			}
		}
		if ("translation".equals(kind) && seg.length == 14 && "versions".equals(seg[10])
				&& ("thumbnail".equals(seg[12]) || "preview".equals(seg[12])) && !seg[13].isEmpty()) {
			File dir = versionDir(folderId, fileId, id(seg[11]));
			if (!dir.isDirectory()) {
				throw notFound("no version " + seg[11]);
			}
			File image = new File(dir, seg[12]);
			switch (method) {
				case "GET":
					if (!image.isFile()) {
						throw notFound("no " + seg[12]);
					}
					return send(ex, 200, "image/jpeg", read(image));
				case "POST":
					write(image, multipart(ex, new String[1]));
					return sendXml(ex, 200, "<Response><Files>" + fileXml(ex, folderId, fileId, seg[11]) + "</Files></Response>");
				default: throw new HttpError(405, "method not allowed");
			}
		}
		throw notFound("no such resource");
	}

	private int sendXml(HttpExchange ex, int code, String xml) throws IOException {
		return send(ex, code, "application/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static int send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return code;
	}

	/** A request header; the server reads header bytes as ISO-8859-1, so a value sent as UTF-8 is decoded again. */
	private static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		try {
			return value == null ? null : StandardCharsets.UTF_8.newDecoder()
					.decode(ByteBuffer.wrap(value.getBytes(StandardCharsets.ISO_8859_1))).toString();
		} catch (CharacterCodingException e) {
			return value;
		}
	}

	/** The body of the first part of a multipart/form-data request, as NitrogenApi writes it; name[0] = its filename. */
	private static byte[] multipart(HttpExchange ex, String[] name) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = null;
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			for (String param : type.split(";")) {
				param = param.trim();
				if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
					boundary = param.substring(9).replace("\"", "");
				}
			}
		}
		if (boundary == null || boundary.isEmpty()) {
			throw bad("multipart/form-data with a boundary expected");
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		int start = indexOf(body, "--" + boundary + "\r\n", 0);
		int headersEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n", start);
		int end = headersEnd < 0 ? -1 : indexOf(body, "\r\n--" + boundary, headersEnd + 4);
		if (end < 0) {
			throw bad("malformed multipart body");
		}
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		Matcher filename = FILENAME.matcher(headers);
		if (!filename.find() || filename.group(1).isBlank()) {
			throw bad("part without filename");
		}
		Matcher length = PART_LENGTH.matcher(headers);
		if (length.find() && Long.parseLong(length.group(1)) != end - headersEnd - 4) {
			throw bad("part Content-Length " + length.group(1) + " but " + (end - headersEnd - 4) + " bytes");
		}
		name[0] = filename.group(1);
		return Arrays.copyOfRange(body, headersEnd + 4, end);
	}

	private static int indexOf(byte[] data, String text, int from) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		outer:
		for (int i = from; i <= data.length - t.length; i++) {
			for (int j = 0; j < t.length; j++) {
				if (data[i + j] != t[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- Store -----------------------------------------------------------------------------------

	private File folderDir(String folderId) {
		return new File(new File(dataDir, "folders"), folderId);
	}

	private File fileDir(String folderId, String fileId) {
		return new File(new File(folderDir(folderId), "files"), fileId);
	}

	/** The directory of a version of a file; versionId null = the current one. */
	private File versionDir(String folderId, String fileId, String versionId) throws IOException {
		if (versionId == null) {
			versionId = load(new File(fileDir(folderId, fileId), "file.properties")).getProperty("versionId");
		}
		return new File(new File(fileDir(folderId, fileId), "versions"), versionId);
	}

	private static String id(String id) throws HttpError {
		if (!ID.matcher(id).matches()) {
			throw bad("malformed id '" + id + "'");
		}
		return id;
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

	/** The id of an existing folder; "@root" and "@me" are the root. */
	private String folder(String id) throws HttpError {
		String folderId = "@root".equals(id) || "@me".equals(id) ? ROOT_ID : id(id);
		if (!new File(folderDir(folderId), "folder.properties").isFile()) {
			throw notFound("no folder " + id);
		}
		return folderId;
	}

	private String file(String folderId, String id) throws HttpError {
		if (!new File(fileDir(folderId, id(id)), "file.properties").isFile()) {
			throw notFound("no file " + id + " in folder " + folderId);
		}
		return id;
	}

	private String findFile(String folderId, String name) throws IOException {
		for (String fileId : list(new File(folderDir(folderId), "files"))) {
			if (name.equals(load(new File(fileDir(folderId, fileId), "file.properties")).getProperty("name"))) {
				return fileId;
			}
		}
		return null;
	}

	private static String[] list(File dir) {
		String[] names = dir.list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}

	private String createFolder(String parentId, String name) throws Exception {
		if (name == null || name.isBlank()) {
			throw bad("x-ads-name expected");
		}
		String folderId = null;
		for (String id : list(new File(dataDir, "folders"))) {
			Properties p = load(new File(folderDir(id), "folder.properties"));
			if (parentId.equals(p.getProperty("parent")) && name.equals(p.getProperty("name"))) {
				folderId = id; // already there: answer with it
			}
		}
		if (folderId == null) {
			folderId = newId();
			Properties p = new Properties();
			p.setProperty("name", name);
			p.setProperty("parent", parentId);
			p.setProperty("modified", String.valueOf(System.currentTimeMillis()));
			save(new File(folderDir(folderId), "folder.properties"), p);
			touch(parentId);
		}
		return "<Response><Folders>" + folderXml(folderId) + "</Folders></Response>";
	}

	/** Stores content as a new version of the file (created if new) and answers with the file. */
	private String storeVersion(HttpExchange ex, String folderId, String fileId, String name, byte[] content) throws Exception {
		String versionId = newId();
		File dir = fileDir(folderId, fileId);
		write(new File(new File(new File(dir, "versions"), versionId), "content"), content);
		Properties p = new Properties();
		p.setProperty("name", name);
		p.setProperty("versionId", versionId);
		p.setProperty("size", String.valueOf(content.length));
		p.setProperty("modified", String.valueOf(System.currentTimeMillis()));
		save(new File(dir, "file.properties"), p);
		touch(folderId);
		return "<Response><Files>" + fileXml(ex, folderId, fileId, versionId) + "</Files></Response>";
	}

	private void touch(String folderId) throws IOException {
		File f = new File(folderDir(folderId), "folder.properties");
		Properties p = load(f);
		p.setProperty("modified", String.valueOf(System.currentTimeMillis()));
		save(f, p);
	}

	// ---- XML -------------------------------------------------------------------------------------

	private String listing(HttpExchange ex, String folderId) throws IOException {
		StringBuilder sb = new StringBuilder("<Response>\n<Folders>\n");
		for (String id : list(new File(dataDir, "folders"))) {
			if (folderId.equals(load(new File(folderDir(id), "folder.properties")).getProperty("parent"))) {
				sb.append(folderXml(id)).append('\n');
			}
		}
		sb.append("</Folders>\n<Files>\n");
		for (String fileId : list(new File(folderDir(folderId), "files"))) {
			sb.append(fileXml(ex, folderId, fileId, null)).append('\n');
		}
		return sb.append("</Files>\n</Response>").toString();
	}

	private String folderXml(String folderId) throws IOException {
		Properties p = load(new File(folderDir(folderId), "folder.properties"));
		return "<Folder><id>" + esc(folderId) + "</id><name>" + esc(p.getProperty("name")) + "</name><modified>"
				+ date(p) + "</modified></Folder>";
	}

	/** A File element; versionId null = the current version. The x580 link is there when that version has a thumbnail. */
	private String fileXml(HttpExchange ex, String folderId, String fileId, String versionId) throws IOException {
		Properties p = load(new File(fileDir(folderId, fileId), "file.properties"));
		String name = p.getProperty("name");
		String version = versionId != null ? versionId : p.getProperty("versionId");
		int dot = name.lastIndexOf('.');
		StringBuilder sb = new StringBuilder("<File>");
		sb.append("<id>").append(esc(fileId)).append("</id>");
		sb.append("<versionId>").append(esc(version)).append("</versionId>");
		sb.append("<name>").append(esc(name)).append("</name>");
		sb.append("<fileExtension>").append(esc(dot < 0 ? "" : name.substring(dot + 1))).append("</fileExtension>");
		sb.append("<fileSize>").append(p.getProperty("size")).append("</fileSize>");
		sb.append("<modified>").append(date(p)).append("</modified>");
		if (new File(versionDir(folderId, fileId, version), "thumbnail").isFile()) {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host != null && HOST.matcher(host).matches() ? host : "127.0.0.1:" + getPort();
			String href = esc("http://" + host + BASE_PATH + "/translation/v1/user/@me/service/my/folder/" + folderId
					+ "/file/" + fileId + "/versions/" + version + "/thumbnail/afe-preview.jpg");
			sb.append("<Links><Link name=\"x580\" href=\"").append(href).append("\"><name>x580</name><href>")
					.append(href).append("</href></Link></Links>");
		}
		return sb.append("</File>").toString();
	}

	/** The modified stamp, in CST as the app reads it (FBDUtil.formattedDateTimeFromCST). */
	private static String date(Properties p) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("CST"));
		return f.format(new Date(Long.parseLong(p.getProperty("modified"))));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// ---- Disk ------------------------------------------------------------------------------------

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private static void save(File f, Properties p) throws IOException {
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			p.store(w, null);
		}
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	private static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}
}
