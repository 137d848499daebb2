/*
 * Robolectric tests of the sending paths. The gallery's export popup sends a diagram as it is or
 * as DXF, and the info popup in the gallery or the editor writes to feedback. A sample cannot be
 * sent, so the send tests first duplicate one. Each send goes through a sharing screen that starts
 * a chooser and then finishes, and the tests read the intent inside the chooser. The feedback
 * number kept in the preferences store goes up by one with each feedback email.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.utils.FBDPreference;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12 and 15: a diagram sent by email as it is or as DXF, and the feedback email. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	/** From the gallery: a copy of the first sample, which may be sent (a sample may not). */
	private static ActivityController<GalleryActivity> galleryWithACopy()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		GalleryView view = gallery.get().getGalleryView();
		Gallery tiles = (Gallery) view.findViewById(R.id.gallery1);
		// Builds the first tile's view, then duplicates the selected document; 3 tiles plus the
		// copy make 4, which ends the wait.
		tiles.getAdapter().getView(0, null, tiles);
		shadowOf(gallery.get()).clickMenuItem(R.id.item_duplicate);
		waitFor(() -> tiles.getAdapter().getCount() == 4);
		return gallery;
	}

	/** Picks an item of the gallery's send menu; the email it hands to an email app. */
	private static Intent send(ActivityController<GalleryActivity> gallery, int item)
	{
		shadowOf(gallery.get()).clickMenuItem(R.id.item_export);
		popupItem(item).performClick();
		// The sharing screen must have finished after starting the chooser; the chooser is the
		// first activity it started.
		ActivityController<SocialActivity> social = AppStart.next(gallery);
		assertTrue(social.get().isFinishing());
		return chosen(social.get());
	}

	private static View popupItem(int id)
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The intent offered in the chooser that the screen started. */
	private static Intent chosen(Activity activity)
	{
		// Takes and removes the next started intent, so each call sees a new one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sendByEmailAttachesTheExportedDiagram() throws Exception
	{
		ActivityController<GalleryActivity> gallery = galleryWithACopy();
		String copy = gallery.get().getGalleryView().getSelectedDocumentPath();

		Intent email = send(gallery, R.string.gallery_sendbyemail);
		// A multiple send with a plain text type and an empty recipient list, which leaves the
		// address to the user.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals(0, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals(gallery.get().getString(R.string.app_name) + " " + gallery.get().getString(R.string.datafile),
				email.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		File attached = new File(files.get(0).getPath());
		// The attachment keeps the copy's file name, and its text has a bar line.
		assertEquals(new File(copy).getName(), attached.getName());
		assertTrue(Files.readString(attached.toPath()).contains("\nbar "));
	}

	@Test
	public void sendAsDxfAttachesTheDxfFile() throws Exception
	{
		ActivityController<GalleryActivity> gallery = galleryWithACopy();

		Intent email = send(gallery, R.string.gallery_asdxf);
		// DXF goes as a single send with one stream rather than a list; the file has a .dxf name
		// and holds LINE entities.
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(gallery.get().getString(R.string.app_name) + " DXF " + gallery.get().getString(R.string.datafile),
				email.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri dxf = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(dxf.getPath().endsWith(".dxf"));
		assertTrue(Files.readString(new File(dxf.getPath()).toPath()).contains("LINE"));
	}

	/**
	 * From the gallery the feedback number goes from 0 to 1. The subject ends with that number,
	 * the body names the device model, OS release and build fingerprint, and nothing is attached.
	 */
	@Test
	public void contactUsFromTheGalleryWritesToFeedbackWithTheDeviceDetails()
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		gallery.findViewById(R.id.imageViewInfo).performClick();
		popupItem(R.string.info_contactus).performClick();

		Intent email = chosen(gallery);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "feedback@app.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Build.MODEL + " " + gallery.getString(R.string.help_emailsubject) + " 1", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains(gallery.getString(R.string.help_device) + " " + Build.MODEL));
		assertTrue(body.contains(gallery.getString(R.string.help_os_version) + " " + Build.VERSION.RELEASE));
		assertTrue(body.contains(gallery.getString(R.string.help_fingerprint) + " " + Build.FINGERPRINT));
		assertNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(1, FBDPreference.getInstance().getIntValue(FBDPreference.key_feedback_id, 0));
	}

	@Test
	public void contactUsFromTheEditorAttachesTheDiagramAndCountsTheFeedback() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		// Set to 6 before the click, so this feedback is number 7.
		FBDPreference.getInstance().setIntValue(FBDPreference.key_feedback_id, 6);
		// The sixth title-bar button opens the info popup in the editor.
		editor.get().getSketchEditView().getTitlebar().getChildAt(5).performClick();
		popupItem(R.string.info_contactus).performClick();
		// In the editor the chooser is started later, so the test waits until an activity has been
		// started.
		waitFor(() -> shadowOf(editor.get()).peekNextStartedActivity() != null);

		Intent email = chosen(editor.get());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 7"));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(editor.get().getString(R.string.help_emailbody)
				+ editor.get().getString(R.string.help_emailbodyEx)));
		// The diagram open in the editor goes along as diagram.afe.
		Uri diagram = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("diagram.afe", new File(diagram.getPath()).getName());
		assertTrue(Files.readString(new File(diagram.getPath()).toPath()).contains("\nbar "));
	}

	@Test
	public void withoutAnEmailAppTheAppSaysSo()
	{
		ActivityController<GalleryActivity> gallery = galleryWithACopy();
		// With activity checking on, Robolectric makes starting an intent that nothing handles
		// fail, as on a device with no email app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(gallery.get()).clickMenuItem(R.id.item_export);
		popupItem(R.string.gallery_sendbyemail).performClick();
		ActivityController<SocialActivity> social = AppStart.next(gallery);

		assertEquals(gallery.get().getString(R.string.noemailclient), ShadowToast.getTextOfLatestToast());
		// The screen shows a toast and stays open instead of finishing.
		assertFalse(social.get().isFinishing());
	}

	@Test
	public void aSampleIsNotOfferedForSending()
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		// The menu is built and prepared directly on a Robolectric menu; right after launch the
		// selected tile is a sample, so export and upload are hidden and only duplicate is
		// offered.
		Menu menu = new RoboMenu(gallery);
		gallery.onCreateOptionsMenu(menu);
		gallery.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.item_export).isVisible());
		assertFalse(menu.findItem(R.id.item_upload).isVisible());
		assertTrue(menu.findItem(R.id.item_duplicate).isVisible());
	}
}
