/*
 * Robolectric tests of the cloud features, run against a StorageServer that is started once per
 * class over a temporary directory. Tests drive the real screens: the sign-in form, the gallery's
 * upload popup, and the cloud browser's expandable list. They then check the outcome from outside
 * by fetching the server's folder listings and parsing them with the app's XMLResponseParser. The
 * package-level helpers, such as signIn, upload, duplicateASample, putInCloud, cloudRow and
 * tapCloudFile, are shared with CloudMotionTest, which starts and stops its own server through the
 * same methods. Files one test puts in the cloud stay there for later tests of the class, and each
 * test uses names of its own.
 */
package com.evrinex.fbd.cloud;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.idle;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.AdapterCloudFolderBrowser;
import com.evrinex.fbd.activities.CloudDiagramBrowserActivity;
import com.evrinex.fbd.activities.CloudFolderBrowserActivity;
import com.evrinex.fbd.activities.GalleryActivity;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.activities.SocialActivity;
import com.evrinex.fbd.cloud.response.xml.StoredItem;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.XMLResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StorageServer;

/** Jobs 16, 17, 18 and 19: the cloud account, upload, browse and download, a cloud image as background. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
	/**
	 * Kept so that a test that stops the server can start it again over the same stored files.
	 */
	private static File cloudDir;
	/**
	 * Reassigned when a test restarts the server, so later tests and helpers always reach the
	 * running instance.
	 */
	private static StorageServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		cloudDir = Files.createTempDirectory("cloud").toFile();
		server = StorageServer.start(cloudDir, 0);
		// Publishes the server's base URL as fbd.storage.url before any test of the class launches
		// the app.
		System.setProperty("fbd.storage.url", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	/** Fills in the sign-in form that the screen shows and signs in. */
	static void signIn(Activity screen, String user)
	{
		// The sign-in form may appear only after some delay, so the helper waits for it. The
		// password is always "secret".
		waitFor(() -> screen.findViewById(R.id.userNameEditText) != null);
		((EditText) screen.findViewById(R.id.userNameEditText)).setText(user);
		((EditText) screen.findViewById(R.id.passwordEditText)).setText("secret");
		screen.findViewById(R.id.btn_login).performClick();
		idle();
	}

	/** From the gallery: the selected diagram goes to the cloud by the upload menu item given. */
	static ActivityController<SocialActivity> upload(ActivityController<GalleryActivity> gallery, int item)
	{
		// The upload menu item opens a popup. The option is found in it by the id the caller
		// passes, then clicked.
		shadowOf(gallery.get()).clickMenuItem(R.id.item_upload);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return AppStart.next(gallery);
	}

	/** From the gallery: a copy of the first sample, selected. */
	static String duplicateASample(ActivityController<GalleryActivity> gallery)
	{
		// Remembers the selected path. Duplicating moves the selection to the new copy, so the
		// wait ends once the path changes, and the copy's path is returned.
		String sample = gallery.get().getGalleryView().getSelectedDocumentPath();
		shadowOf(gallery.get()).clickMenuItem(R.id.item_duplicate);
		waitFor(() -> !gallery.get().getGalleryView().getSelectedDocumentPath().equals(sample));
		return gallery.get().getGalleryView().getSelectedDocumentPath();
	}

	static String get(String url) throws Exception
	{
		// Reads the whole response as UTF-8, and try-with-resources closes the stream even if
		// reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** What the cloud lists in a folder of the root, read as the app reads it. */
	static List<Map<String, String>> cloudFiles(String folder) throws Exception
	{
		// Two requests: the root listing yields the folder's id by name, then that folder's
		// listing yields its files. Each file comes back as a map with keys such as NAME, ID and
		// LINK.
		String folders = server.getBaseUrl() + "/folders/v1/user/@me/service/my/folder/";
		String id = new XMLResponseParser(get(folders + "@root")).GetSpecificFolderId(folder);
		return new XMLResponseParser(get(folders + id)).GetFilesInfo();
	}

	static Map<String, String> cloudFile(String folder, String name) throws Exception
	{
		// Returns the first file whose NAME matches, or null if none does.
		for (Map<String, String> file : cloudFiles(folder))
			if (file.get("NAME").equals(name))
				return file;
		return null;
	}

	/** Another device puts a file with its preview into the cloud (folder null: the root), through the app's own client. */
	static void putInCloud(String folder, String name, byte[] content) throws Exception
	{
		NitrogenApi api = new NitrogenApi(SSO.getSSO());
		// A null folder puts the file in the root, addressed as "@root".
		String folderId = folder == null ? "@root" : api.getFolderApi().getFolderId(folder);
		XMLResponseParser reply = new XMLResponseParser(api.getFileApi().upload(folderId, name, content).getBody());
		// The upload reply gives the new file's id, and its version id is needed to attach the
		// preview to that version.
		String fileId = reply.GetSpecificFileId(name);
		ByteArrayOutputStream preview = new ByteArrayOutputStream();
		// A blank 64 by 48 PNG stands in as the preview, and the assertion makes sure the server
		// accepted it.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, preview);
		assertTrue(api.getFileApi().uploadPreviewAndThumbnail(folderId, fileId, reply.GetFileVersionId(fileId), preview.toByteArray()));
	}

	/** Waits for the browser to list that name (and a file's preview to come); its row. */
	static int cloudRow(Activity browser, String name)
	{
		// Waits until the name shows up, then reads its flat position again for use below.
		waitFor(() -> listed(browser, name) >= 0);
		int position = listed(browser, name);
		ExpandableListView list = (ExpandableListView) browser.findViewById(R.id.browserListView);
		// Converts the flat position into a group and child so the row's data can be read from the
		// adapter.
		long packed = list.getExpandableListPosition(position);
		Map<String, String> row = ((AdapterCloudFolderBrowser) list.getExpandableListAdapter()).getChild(
				ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed));
		// For rows of TYPE "3", waits for the preview flag. The wait reads the map the adapter
		// returned, so it ends only when that same map is updated.
		if ("3".equals(row.get("TYPE")))
			waitFor(() -> "TRUE".equals(row.get("PREVIEWDOWNLOADED")));
		return position;
	}

	/**
	 * Returns -1 while the list or its adapter does not exist yet, or when no row has that name.
	 * Otherwise returns the flat position of the first match, searching group by group.
	 */
	private static int listed(Activity browser, String name)
	{
		ExpandableListView list = (ExpandableListView) browser.findViewById(R.id.browserListView);
		AdapterCloudFolderBrowser rows = list == null ? null : (AdapterCloudFolderBrowser) list.getExpandableListAdapter();
		for (int g = 0; rows != null && g < rows.getGroupCount(); g++)
			for (int c = 0; c < rows.getChildrenCount(g); c++)
				if (name.equals(rows.getChild(g, c).get("NAME")))
					return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		return -1;
	}

	static void tapRow(Activity browser, int position)
	{
		ExpandableListView list = (ExpandableListView) browser.findViewById(R.id.browserListView);
		// getChildAt counts only visible rows, so the first visible position is subtracted. For
		// example, flat position 7 with first visible 3 is child 4.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		idle();
	}

	static void tapCloudFile(Activity browser, String name)
	{
		tapRow(browser, cloudRow(browser, name));
	}

	/** The diagrams in the documents folder. */
	static List<String> diagrams()
	{
		// Lists only the names ending in .afe, sorted, so a count before and after a download
		// shows how many diagrams were added.
		return Arrays.stream(docs().list()).filter(n -> n.endsWith(".afe")).sorted().collect(Collectors.toList());
	}

	/** The alert (no progress dialog) that the screen shows, once it shows. */
	private static AlertDialog alertShown()
	{
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a connecting
		// spinner would be taken as the alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void goOffline()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to any code that checks
		// connectivity.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String accountPage(Activity settings)
	{
		// Returns the URL last loaded into the account WebView, or null before anything has
		// loaded.
		return shadowOf((WebView) settings.findViewById(R.id.web_engine)).getLastLoadedUrl();
	}

	@Test
	public void signInThenSignOutOfTheCloudAccount()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		gallery.get().findViewById(R.id.ibt_gallery_cloud_settings).performClick();
		ActivityController<SocialActivity> settings = AppStart.next(gallery);
		waitFor(() -> settings.get().findViewById(R.id.userNameEditText) != null);
		String link = settings.get().getString(R.string.cloud_account_link);
		settings.get().findViewById(R.id.btn_manage).performClick();
		// The manage button opens the account link as the data of an outside intent.
		assertEquals(link, shadowOf(settings.get()).getNextStartedActivity().getDataString());
		TextView forgot = (TextView) settings.get().findViewById(R.id.tvForgotPass);
		// The forgot-password text carries the same link as a URLSpan.
		assertEquals(link, ((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0].getURL());
		((EditText) settings.get().findViewById(R.id.userNameEditText)).setText("alice");
		// With no password entered, sign-in shows the invalid-sign-in message and the screen stays
		// open.
		settings.get().findViewById(R.id.btn_login).performClick();
		assertEquals(settings.get().getString(R.string.cloud_signinvalid),
				((TextView) settings.get().findViewById(R.id.errorTextView)).getText().toString());
		assertFalse(settings.get().isFinishing());
		signIn(settings.get(), "alice");
		assertTrue(settings.get().isFinishing());
		// After a good sign-in, the account page shows the signed-in user's page in mobile view.
		assertTrue(accountPage(settings.get()).endsWith("/users/alice/view?viewmode=mobile"));
		AppStart.back(settings, gallery);

		gallery.get().findViewById(R.id.ibt_gallery_cloud_settings).performClick();
		ActivityController<SocialActivity> again = AppStart.next(gallery);
		// Once signed in, opening settings again shows the account page in its WebView and no
		// longer asks for sign-in.
		waitFor(() -> again.get().findViewById(R.id.web_engine) != null && accountPage(again.get()) != null);
		assertTrue(accountPage(again.get()).endsWith("/?viewmode=mobile"));
		assertFalse(again.get().isFinishing());
		again.get().findViewById(R.id.cloud_btback).performClick();
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void uploadSendsTheDiagramWithItsThumbnailAndPreview() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		String copy = duplicateASample(gallery);
		ActivityController<SocialActivity> upload = upload(gallery, R.string.gallery_save_to_cloud);
		signIn(upload.get(), "alice");
		waitFor(() -> upload.get().isFinishing());
		// After the upload, the latest dialog's negative button reads "Done".
		assertEquals("Done", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		String name = new File(copy).getName();
		Map<String, String> file = cloudFile("ForceEffect Files", name);
		assertNotNull(file);
		String link = file.get("LINK");
		// LINK points at the thumbnail. Swapping /thumbnail/ for /preview/ gives the preview URL,
		// and both must decode as images.
		assertNotNull(BitmapFactory.decodeStream(new URL(link).openStream()));
		assertNotNull(BitmapFactory.decodeStream(new URL(link.replace("/thumbnail/", "/preview/")).openStream()));
		// The folder id is the path segment after "/folder/" in LINK; for
		// .../folder/F1/thumbnail/..., it is F1. The uploaded content must equal the copy written
		// under lastExport.
		String content = server.getBaseUrl() + "/files/v1/user/@me/service/my/folder/" + link.split("/folder/")[1].split("/")[0] + "/file/" + file.get("ID");
		assertEquals(Files.readString(new File(docs(), "lastExport/" + name).toPath()), get(content));
	}

	@Test
	public void browseTheCloudDiagramsAndDownloadOne() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		// Starts the window one second early, so a time shown to the second can still fall inside
		// it.
		long before = System.currentTimeMillis() - 1000;
		putInCloud("ForceEffect Files", "Bridge.afe", Files.readAllBytes(new File(docs(), "Beam.afe").toPath()));
		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> browser = AppStart.next(gallery);
		signIn(browser.get(), "alice");
		int row = cloudRow(browser.get(), "Bridge.afe");
		ExpandableListView list = (ExpandableListView) browser.get().findViewById(R.id.browserListView);
		String shown = ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.name)).getText().toString();
		// Parses the row's text in the default locale's medium date-time format, then checks that
		// it lies between the start of the test and now.
		long uploaded = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).parse(shown).getTime();
		assertTrue(shown, uploaded >= before && uploaded <= System.currentTimeMillis());   // the row shows when it was uploaded
		tapRow(browser.get(), row);
		waitFor(() -> browser.get().isFinishing());
		File bridge = new File(docs(), "Bridge.afe");
		assertTrue(bridge.exists());

		AppStart.back(browser, gallery);
		// Back in the gallery, the downloaded file is opened; that start is taken, and the current
		// document path is checked.
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		AppStart.next(gallery);
		assertEquals(bridge.getPath(), AppManager.getInstance().getDocumentInterop().CurrentDocumentPath());
	}

	@Test
	public void theStorageClientReadsAListingWhole() throws Exception
	{
		long before = System.currentTimeMillis() - 1000;
		// The ampersand in the name has to be escaped in the XML listing, and the name must still
		// read back as R&D.afe.
		putInCloud("ForceEffect Files", "R&D.afe", new byte[] { 1 });
		NitrogenApi.Folder folders = new NitrogenApi(SSO.getSSO()).getFolderApi();
		StoredItem file = folders.list(folders.getFolderId("ForceEffect Files"), null).getResponse().getFiles().getFilesList().stream()
				.filter(f -> "R&D.afe".equals(f.getName())).findFirst().get();
		long modified = file.getModified().getTime();
		assertTrue(file.getModified().toString(), modified >= before && modified <= System.currentTimeMillis());
		// A malformed folder id does not throw; it comes back as the response's error text.
		assertEquals("malformed id 'my.folder'", folders.list("my.folder", null).getResponse().getError());
	}

	@Test
	public void pickACloudImageAsTheBackground() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		// A null folder puts the image in the root of the cloud.
		putInCloud(null, "Site photo.jpg", new byte[] { 1, 2, 3 });
		gallery.get().findViewById(R.id.imageViewAddDocument).performClick();
		ActivityController<SketchEditActivity> editor = AppStart.next(gallery);
		// The button that picks a cloud image is found by its label text.
		findButton(editor.get().getSketchEditView(), editor.get().getString(R.string.FromCloud)).performClick();
		ActivityController<CloudFolderBrowserActivity> browser = AppStart.next(editor);
		signIn(browser.get(), "alice");
		tapCloudFile(browser.get(), "Site photo.jpg");
		assertTrue(browser.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser.get()).getResultCode());

		// The browser's result is handed to the editor by hand, so the editor's result handling
		// runs and sets the background.
		shadowOf(editor.get()).receiveResult(browser.get().getIntent(), Activity.RESULT_OK, shadowOf(browser.get()).getResultIntent());
		AppStart.back(browser, editor);
		assertTrue(AppManager.getInstance().getDocumentInterop().HasBackground());
	}

	@Test
	public void cancelWhileConnectingClosesTheBrowser() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		List<Runnable> background = new ArrayList<>();
		// Queued async tasks are collected instead of run, so the connect task is still pending
		// when Cancel is clicked.
		ShadowPausedAsyncTask.overrideExecutor(background::add);   // the connect task waits until Cancel
		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> browser = AppStart.next(gallery);
		// The negative button of the dialog shown while connecting is Cancel.
		AppStart.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The held tasks run on another thread, and join waits for them. The following idle lets
		// their main-thread callbacks run before the check.
		Thread connect = new Thread(() -> background.forEach(Runnable::run));
		connect.start();
		connect.join();
		idle();
		assertTrue(browser.get().isFinishing());
	}

	@Test
	public void offlineEachCloudScreenWarnsAndCloses()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		duplicateASample(gallery);
		// Offline from here on; settings, upload and download must each warn and close.
		goOffline();
		gallery.get().findViewById(R.id.ibt_gallery_cloud_settings).performClick();
		warnsAndCloses(AppStart.next(gallery), gallery);
		warnsAndCloses(upload(gallery, R.string.gallery_save_to_cloud), gallery);
		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		warnsAndCloses(AppStart.next(gallery), gallery);
	}

	private static void warnsAndCloses(ActivityController<? extends Activity> screen, ActivityController<GalleryActivity> gallery)
	{
		// The screen stays open until the warning's positive button is clicked.
		AlertDialog warning = alertShown();
		assertEquals(screen.get().getString(R.string.cloud_connection_warning), shadowOf(warning).getMessage().toString());
		AppStart.click(warning, DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.get().isFinishing());
		AppStart.back(screen, gallery);
	}

	@Test
	public void dxfGoesWithoutPreviewAndASecondUploadUpdatesTheSameFile() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		String copy = duplicateASample(gallery);
		ActivityController<SocialActivity> dxf = upload(gallery, R.string.gallery_as_dxf_to_cloud);
		signIn(dxf.get(), "alice");
		waitFor(() -> dxf.get().isFinishing());
		AppStart.back(dxf, gallery);
		// The DXF file keeps the diagram's base name, with the .afe ending replaced by .dxf.
		String dxfName = new File(copy).getName().replaceAll("\\.afe$", ".dxf");
		assertTrue(cloudFile("ForceEffect Files", dxfName) != null);
		// A DXF goes without a preview, so its listing has no LINK.
		assertFalse(cloudFile("ForceEffect Files", dxfName).containsKey("LINK"));

		String name = new File(copy).getName();
		String[] versions = new String[2];
		// This loop uploads twice with no new sign-in and reads the file's version id after each
		// upload.
		for (int i = 0; i < 2; i++) {
			ActivityController<SocialActivity> again = upload(gallery, R.string.gallery_save_to_cloud);
			waitFor(() -> again.get().isFinishing());
			AppStart.back(again, gallery);
			// The folder id comes from LINK, and that folder's listing gives the file's current
			// version id.
			String folder = cloudFile("ForceEffect Files", name).get("LINK").split("/folder/")[1].split("/")[0];
			String listing = get(server.getBaseUrl() + "/folders/v1/user/@me/service/my/folder/" + folder);
			versions[i] = new XMLResponseParser(listing).GetFileVersionId(cloudFile("ForceEffect Files", name).get("ID"));
		}
		// One file with that name and two different version ids: the second upload updated the
		// same file instead of adding one.
		assertEquals(1, cloudFiles("ForceEffect Files").stream().filter(f -> f.get("NAME").equals(name)).count());
		assertFalse(versions[0].equals(versions[1]));
	}

	@Test
	public void downloadOfAnExistingNameAsksToReplaceOrCopyAndASampleNameGetsANewName() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		byte[] beam = Files.readAllBytes(new File(docs(), "Beam.afe").toPath());
		putInCloud("ForceEffect Files", "Beam.afe", beam);
		putInCloud("ForceEffect Files", "Girder.afe", beam);
		// A local Girder.afe now exists, so downloading Girder.afe must ask what to do.
		Files.copy(new File(duplicateASample(gallery)).toPath(), new File(docs(), "Girder.afe").toPath());
		List<String> before = diagrams();

		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> browser = AppStart.next(gallery);
		signIn(browser.get(), "alice");
		tapCloudFile(browser.get(), "Girder.afe");
		// Waits until the latest alert is the replace-or-copy dialog; its negative button reads
		// "Make a copy".
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Make a copy".equals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Replace", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		AppStart.click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(browser.get().isFinishing());
		AppStart.back(browser, gallery);
		// Making a copy adds exactly one diagram and leaves the local Girder.afe in place.
		assertEquals(before.size() + 1, diagrams().size());
		// back in the gallery, the copy opens in the editor
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		// Takes the editor start that opens the copy, so the next wait sees only starts that come
		// later.
		shadowOf(gallery.get()).getNextStartedActivity();

		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> again = AppStart.next(gallery);
		tapCloudFile(again.get(), "Beam.afe");
		waitFor(() -> again.get().isFinishing());
		// The count grows by two overall, so Beam.afe was saved under a new name. The local
		// Beam.afe still holds its original bytes.
		assertEquals(before.size() + 2, diagrams().size());
		assertTrue(Arrays.equals(beam, Files.readAllBytes(new File(docs(), "Beam.afe").toPath())));
	}

	@Test
	public void aCloudFileThatIsNoDiagramIsNotOpened() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		// The file has a .afe name, but its content is plain text and not a diagram.
		putInCloud("ForceEffect Files", "Notes.afe", "just notes".getBytes(StandardCharsets.UTF_8));
		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> browser = AppStart.next(gallery);
		signIn(browser.get(), "alice");
		tapCloudFile(browser.get(), "Notes.afe");
		AlertDialog error = alertShown();
		// The open error stays on screen and the browser stays open until OK is clicked.
		assertEquals(browser.get().getString(R.string.doc_open_error1), shadowOf(error).getMessage().toString());
		assertFalse(browser.get().isFinishing());
		AppStart.click(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(browser.get().isFinishing());
	}

	@Test
	public void withTheServerGoneDownloadEndsQuietlyAndUploadShowsAnError() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		putInCloud("ForceEffect Files", "Frame.afe", Files.readAllBytes(new File(docs(), "Beam.afe").toPath()));
		duplicateASample(gallery);
		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> browser = AppStart.next(gallery);
		signIn(browser.get(), "alice");
		int row = cloudRow(browser.get(), "Frame.afe");
		// The port is kept so the server can come back at the same base URL that fbd.storage.url
		// already holds.
		int port = server.getPort();
		try {
			server.stop();
			tapRow(browser.get(), row);
			waitFor(() -> browser.get().isFinishing());
			assertFalse(new File(docs(), "Frame.afe").exists());
			// With the server gone, flushCache reports false.
			assertFalse(new NitrogenApi(SSO.getSSO()).getFileApi().flushCache("@root", "Frame"));
			AppStart.back(browser, gallery);

			ActivityController<SocialActivity> upload = upload(gallery, R.string.gallery_save_to_cloud);
			// An upload with no server shows the sign-in error text on the dialog's negative
			// button and keeps the screen open.
			waitFor(() -> "Error Signing to server.".equals(((AlertDialog) ShadowDialog.getLatestDialog())
					.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
			assertFalse(upload.get().isFinishing());
		} finally {
			// Runs even if an assertion fails, so later tests find the server up again.
			server = StorageServer.start(cloudDir, port);
		}
	}

	@Test
	public void aPreviewCutOffMidwayIsNotKept() throws Exception
	{
		AppStart.launchPastSplash();
		// A one-shot server on the loopback address that handles a single connection.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = socket.accept()) {
					// Reads the request once, up to 1024 bytes, before replying.
					client.getInputStream().read(new byte[1024]);
					// The chunk header 400 is hexadecimal and announces 1024 bytes, but only 4
					// follow before the socket closes.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nJFIF".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
				}
			}).start();
			String url = "http://127.0.0.1:" + socket.getLocalPort() + "/preview.jpg";
			// A preview cut off mid-download must not be kept, so URLToFile returns null.
			assertNull(PlatformServices.GetInstance().GetFiles().URLToFile(url, "cut"));
		}
	}

	/**
	 * Depth-first search for a Button whose text equals the given text. It returns the first match
	 * in pre-order, or null if none is found.
	 */
	private static Button findButton(View view, String text)
	{
		if (view instanceof Button && text.equals(((TextView) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
