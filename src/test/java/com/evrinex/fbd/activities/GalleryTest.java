/*
 * Checks the first run and the gallery of diagrams: copying the sample diagrams and showing help,
 * listing them with previews, opening them, and creating, duplicating, deleting and restoring
 * diagrams. Tests reach the tiles through the Gallery widget and its BlueprintAdapter. They act
 * through menu items, clicks and the confirmation dialogs, then check the files under docs() and
 * their portrait previews. Every test but the first starts past the splash screen, with the
 * samples in place.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.idle;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Gallery;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.FileServices;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 4, 5, 6, 8, 9 and 10: the first run and the gallery of diagrams. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	private static Gallery tiles(GalleryActivity activity)
	{
		// The gallery widget inside the gallery view, whose adapter is a BlueprintAdapter.
		return (Gallery) activity.getGalleryView().findViewById(R.id.gallery1);
	}

	@Test
	public void firstRunCopiesTheSamplesAndShowsGettingStarted()
	{
		// Launching without skipping the splash: the gallery starts the splash screen, and no
		// sample exists yet.
		ActivityController<GalleryActivity> gallery = AppStart.launch();
		ActivityController<SplashActivity> splash = AppStart.next(gallery);
		assertFalse(new File(docs(), "Beam.afe").exists());

		// After 4000 ms of idle time the samples are copied, the splash finishes and the help
		// activity opens on its getting-started page.
		AppStart.idleFor(4000);
		assertTrue(new File(docs(), "Beam.afe").exists());
		assertTrue(splash.get().isFinishing());
		ActivityController<HelpActivity> help = AppStart.next(splash);
		assertNotNull(help.get().findViewById(R.id.gs_gallery));
	}

	@Test
	public void galleryShowsEachDiagramWithItsPreview()
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		GalleryView.BlueprintAdapter adapter = (GalleryView.BlueprintAdapter) tiles(gallery).getAdapter();
		// The three samples; position 2 is the last blueprint.
		assertEquals(3, adapter.getCount());
		String beam = adapter.getFileName(0);
		assertEquals("Beam.afe", new File(beam).getName());
		assertTrue(adapter.IsLastBlueprint(2));

		// Drawing tile 0 writes its portrait preview; it must decode, and no .tmp file is left
		// beside the diagram.
		adapter.getView(0, null, tiles(gallery));
		Bitmap preview = BitmapFactory.decodeFile(FileServices.getPortraitPreviewFileName(beam));
		assertNotNull(preview);
		assertFalse(new File(beam + ".tmp").exists());
	}

	@Test
	public void newDiagramOpensAnEmptyDiagramInTheEditor()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		gallery.get().findViewById(R.id.imageViewAddDocument).performClick();
		ActivityController<SketchEditActivity> editor = AppStart.next(gallery);
		assertTrue(AppManager.getInstance().getDocumentInterop().Empty());
		// A new diagram has no file until it is saved, so its path is the empty string.
		assertEquals("", AppManager.getInstance().getDocumentInterop().CurrentDocumentPath());
		assertNotNull(editor.get().getSketchEditView().getGLView());
	}

	@Test
	public void tappingADiagramOpensItInTheEditor()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		Gallery tiles = tiles(gallery.get());
		String beam = ((GalleryView.BlueprintAdapter) tiles.getAdapter()).getFileName(0);
		// The editor starts asynchronously: waitFor holds until the gallery has started an
		// activity.
		tiles.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		AppStart.next(gallery);
		assertEquals(beam, AppManager.getInstance().getDocumentInterop().CurrentDocumentPath());
		assertFalse(AppManager.getInstance().getDocumentInterop().Empty());
	}

	@Test
	public void duplicateMakesACopyWithItsPreviews() throws Exception
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		GalleryView.BlueprintAdapter adapter = (GalleryView.BlueprintAdapter) tiles(gallery).getAdapter();
		String beam = adapter.getFileName(0);
		// Tile 0 is drawn first so that the diagram has a preview before it is duplicated.
		adapter.getView(0, null, tiles(gallery));

		shadowOf(gallery).clickMenuItem(R.id.item_duplicate);
		// The duplicate is selected once the count reaches four; its file holds a bar and its
		// preview exists.
		waitFor(() -> adapter.getCount() == 4);
		String copy = gallery.getGalleryView().getSelectedDocumentPath();
		assertFalse(copy.equals(beam));
		assertTrue(Files.readString(new File(copy).toPath()).contains("bar"));
		assertTrue(new File(FileServices.getPortraitPreviewFileName(copy)).exists());
	}

	@Test
	public void deleteAsksFirstThenRemovesTheDiagramAndItsPreviews()
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		GalleryView.BlueprintAdapter adapter = (GalleryView.BlueprintAdapter) tiles(gallery).getAdapter();
		String beam = adapter.getFileName(0);
		adapter.getView(0, null, tiles(gallery));

		shadowOf(gallery).clickMenuItem(R.id.item_delete);
		// Cancelling the confirmation keeps the file.
		AppStart.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(beam).exists());

		shadowOf(gallery).clickMenuItem(R.id.item_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.deleteconfirmation_message), shadowOf(confirm).getMessage());
		AppStart.click(confirm, DialogInterface.BUTTON_POSITIVE);
		// Confirming removes the diagram and its preview, and the adapter drops from three tiles
		// to two.
		assertFalse(new File(beam).exists());
		assertFalse(new File(FileServices.getPortraitPreviewFileName(beam)).exists());
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void restoreSamplesRewritesThemAfterAConfirmation() throws Exception
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		File beam = new File(docs(), "Beam.afe");
		String sample = Files.readString(beam.toPath());
		// Turning each bar into a construction line alters the sample, so restoring it must
		// rewrite the file.
		Files.writeString(beam.toPath(), sample.replace("bar", "construction"));

		gallery.findViewById(R.id.imageViewInfo).performClick();
		// The info button opens a popup whose restore entry carries the string resource id as its
		// view id.
		shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.string.info_restore).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.restore_message), shadowOf(confirm).getMessage());
		AppStart.click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(sample, Files.readString(beam.toPath()));
	}
}
