/*
 * Runs cloud upload and download tests with the fbd.app property set to afem, reusing the storage
 * server and helpers of CloudTest. One test uploads a duplicated .afem sample through the
 * ForceEffect menu item. It expects an .afe file of the same base name, with a LINK, in the
 * "ForceEffect Files" folder. The other test puts an .afe file in the cloud and downloads it
 * through the browser. It expects a local .afem file and no .afe file.
 */
package com.evrinex.fbd.cloud;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.activities.CloudDiagramBrowserActivity;
import com.evrinex.fbd.activities.GalleryActivity;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.SocialActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 17 and 18 in ForceEffect Motion: upload as a ForceEffect diagram, download of a ForceEffect diagram. */
@RunWith(RobolectricTestRunner.class)
public class CloudMotionTest
{
	static
	{
		// The static block sets the property when the class is loaded, so it is in place before
		// the server starts and before any test launches the app.
		System.setProperty("fbd.app", "afem");
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Starts a fresh server over its own temporary directory and points fbd.storage.url at it.
		CloudTest.startServer();
	}

	@AfterClass
	public static void stopServer()
	{
		CloudTest.stopServer();
	}

	@Test
	public void uploadAsForceEffectGoesToTheForceEffectFolderWithItsPreview() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		String copy = CloudTest.duplicateASample(gallery);
		assertTrue(copy.endsWith(".afem"));
		ActivityController<SocialActivity> upload = CloudTest.upload(gallery, R.string.gallery_as_afe_to_cloud);
		CloudTest.signIn(upload.get(), "alice");
		waitFor(() -> upload.get().isFinishing());

		// In the cloud listing, the uploaded file carries the copy's name with .afem replaced by
		// .afe.
		Map<String, String> file = CloudTest.cloudFile("ForceEffect Files", new File(copy).getName().replace(".afem", ".afe"));
		assertNotNull(file);
		assertNotNull(file.get("LINK"));
	}

	@Test
	public void aForceEffectDiagramFromTheCloudIsSavedAsAMotionDiagram() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		// The repository's Beam.afe sample supplies the content, stored in the cloud under the
		// name Lever.afe.
		CloudTest.putInCloud("ForceEffect Files", "Lever.afe", Files.readAllBytes(Paths.get("src/main/assets/Samples/Beam.afe")));
		gallery.get().findViewById(R.id.ibt_gallery_cloud_download).performClick();
		ActivityController<CloudDiagramBrowserActivity> browser = AppStart.next(gallery);
		CloudTest.signIn(browser.get(), "alice");
		// Waits until the list view exists and has an adapter; the rows are looked up only after
		// that.
		waitFor(() -> browser.get().findViewById(R.id.browserListView) != null
				&& ((ExpandableListView) browser.get().findViewById(R.id.browserListView)).getExpandableListAdapter() != null);
		browser.get().onBackPressed();
		CloudTest.tapRow(browser.get(), CloudTest.cloudRow(browser.get(), "ForceEffect Files"));
		CloudTest.tapCloudFile(browser.get(), "Lever.afe");
		waitFor(() -> browser.get().isFinishing());
		// The download keeps the base name but saves it with the .afem extension.
		assertTrue(new File(docs(), "Lever.afem").exists());
		assertFalse(new File(docs(), "Lever.afe").exists());
	}
}
