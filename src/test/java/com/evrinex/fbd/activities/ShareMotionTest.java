/*
 * Robolectric tests of sending from the gallery when the app runs as the motion variant. The
 * sending menu either converts the selected diagram to the other file kind or attaches it together
 * with its recorded video. Both tests work on a duplicated sample. They then go through the export
 * popup to a sharing screen that starts a chooser, and read the intent wrapped inside it.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Gallery;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 13 and 11 in ForceEffect Motion: a diagram sent converted to ForceEffect, and sent with its video. */
@RunWith(RobolectricTestRunner.class)
public class ShareMotionTest
{
	static {
		// Set in the static initializer so it holds before any test starts the app; in this
		// variant the copied diagram's path ends in .afem.
		System.setProperty("fbd.app", "afem");
	}

	/** From the gallery: a copy of the crank sample, selected. */
	private static ActivityController<GalleryActivity> galleryWithACopy()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		Gallery tiles = (Gallery) gallery.get().getGalleryView().findViewById(R.id.gallery1);
		// The first tile's view is built before duplicating, and the count read afterwards is the
		// one the wait compares against, so the wait ends when exactly one tile has been added.
		tiles.getAdapter().getView(0, null, tiles);
		int count = tiles.getAdapter().getCount();
		shadowOf(gallery.get()).clickMenuItem(R.id.item_duplicate);
		waitFor(() -> tiles.getAdapter().getCount() == count + 1);
		return gallery;
	}

	private static Intent send(ActivityController<GalleryActivity> gallery, int item)
	{
		// Opens the export popup and clicks the given item; the sharing screen is the next
		// activity, and the chooser is the first intent it starts.
		shadowOf(gallery.get()).clickMenuItem(R.id.item_export);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		ActivityController<SocialActivity> social = AppStart.next(gallery);
		Intent chooser = shadowOf(social.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sendAsForceEffectAttachesTheConvertedDiagram() throws Exception
	{
		ActivityController<GalleryActivity> gallery = galleryWithACopy();
		String copy = gallery.get().getGalleryView().getSelectedDocumentPath();
		assertTrue(copy.endsWith(".afem"));

		Intent email = send(gallery, R.string.gallery_sendbyemail_asAFE);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		// The subject joins three strings with single spaces.
		assertEquals(gallery.get().getString(R.string.exported) + " " + gallery.get().getString(R.string.app_name) + " "
				+ gallery.get().getString(R.string.datafile), email.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		File fe = new File(files.get(0).getPath());
		// The converted copy ends in .afe and its text declares kind afe, while the selected copy
		// was .afem.
		assertTrue(fe.getName().endsWith(".afe"));
		assertTrue(Files.readString(fe.toPath()).contains("\nkind afe\n"));
	}

	@Test
	public void aRecordedVideoIsSentWithTheDiagram()
	{
		ActivityController<GalleryActivity> gallery = galleryWithACopy();
		Gallery tiles = (Gallery) gallery.get().getGalleryView().findViewById(R.id.gallery1);
		tiles.performItemClick(null, tiles.getSelectedItemPosition(), 0);
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		ActivityController<SketchEditActivity> editor = AppStart.next(gallery);
		DocumentInterop doc = AppManager.getInstance().getDocumentInterop();

		// The third play-toolbar button records; the wait ends when recording mode is off and the
		// document holds a video path.
		AppStart.tap(editor.get().getSketchEditView().getPlayToolBar().getChildAt(2));
		waitFor(() -> !AppManager.getInstance().getCommandManager().GetRecordingMode() && doc.GetActiveVideoPath().length() > 0);
		String video = doc.GetActiveVideoPath();
		assertTrue(new File(video).exists());
		// Leaving the editor through the first title-bar button and going back puts the gallery in
		// front again before sending.
		editor.get().getSketchEditView().getTitlebar().getChildAt(0).performClick();
		waitFor(() -> editor.get().isFinishing());
		AppStart.back(editor, gallery);

		Intent email = send(gallery, R.string.gallery_sendbyemail);
		ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// There are two attachments in order: the diagram under its own file name, then the video
		// at its recorded path.
		assertEquals(2, files.size());
		assertEquals(new File(gallery.get().getGalleryView().getSelectedDocumentPath()).getName(), new File(files.get(0).getPath()).getName());
		assertEquals(video, files.get(1).getPath());
	}
}
