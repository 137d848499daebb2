/*
 * Follows the open diagram across activities: recovery on the next start after the editor was left
 * open, saving through the editor's title bar, and saving when a second launcher gallery starts.
 * Each test draws a bar with newDiagramWithABar and then reads the saved file for a "\nbar " line.
 * It also checks which path the gallery selects or which activity it starts. waitFor polls until
 * an asynchronous start, finish or save has happened.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 32 and 48: recovering an unsaved diagram, saving it on the way back to the gallery and when a second gallery starts. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest
{
	@Test
	public void aDiagramLeftUnsavedIsRecoveredOnTheNextStart() throws Exception
	{
		// Neither this gallery nor its editor is finished; the second launch stands for the next
		// start of the app.
		AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		// the process ends with the editor open: nothing saved the diagram
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.get().getString(R.string.doc_recovery), shadowOf(dialog).getMessage());

		// Accepting recovery starts the editor on the recovered file, which the interop reports as
		// current and the gallery selects.
		AppStart.click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		assertEquals(SketchEditActivity.class.getName(), shadowOf(gallery.get()).getNextStartedActivity().getComponent().getClassName());
		String recovered = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
		assertTrue(Files.readString(new File(recovered).toPath()).contains("\nbar "));
		assertEquals(recovered, gallery.get().getGalleryView().getSelectedDocumentPath());
	}

	@Test
	public void galleryButtonSavesTheDiagramAndGoesBack() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		DocumentInterop doc = AppManager.getInstance().getDocumentInterop();
		// Drawing the bar left unsaved changes, so the gallery button has something to save.
		assertTrue(doc.NeedSaveDocument());

		// The title bar's first child is the button back to the gallery; the editor saves and
		// finishes, and the saved path is taken from the gallery's resume data.
		editor.get().getSketchEditView().getTitlebar().getChildAt(0).performClick();
		waitFor(() -> editor.get().isFinishing());
		String saved = AppManager.getInstance().getGalleryResumeData().getScrolledFile();
		assertTrue(Files.readString(new File(saved).toPath()).contains("\nbar "));

		// Back in the gallery, the saved diagram is the selected one.
		AppStart.back(editor, gallery);
		assertEquals(saved, gallery.get().getGalleryView().getSelectedDocumentPath());
	}

	@Test
	public void aSecondGallerySavesTheOpenDiagramAndReopensIt() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		// Pausing and stopping leaves the editor in the background without finishing it, with the
		// diagram still unsaved.
		editor.pause().stop();

		// A launcher intent starts a second gallery, which saves the open diagram, clears the need
		// to save and starts the editor again.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		GalleryActivity second = Robolectric.buildActivity(GalleryActivity.class, launcher).setup().get();
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		String saved = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
		assertTrue(Files.readString(new File(saved).toPath()).contains("\nbar "));
		assertFalse(AppManager.getInstance().getDocumentInterop().NeedSaveDocument());
		assertEquals(SketchEditActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
