package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Jobs 32 and 48: saving the diagram on the way back to the gallery, and when a second gallery starts. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest
{
	@Test
	public void galleryButtonSavesTheDiagramAndGoesBack() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		DocumentInterop doc = AppManager.getInstance().getDocumentInterop();
		assertTrue(doc.NeedSaveDocument());

		editor.get().getSketchEditView().getTitlebar().getChildAt(0).performClick();
		waitFor(() -> editor.get().isFinishing());
		String saved = AppManager.getInstance().getGalleryResumeData().getScrolledFile();
		assertTrue(Files.readString(new File(saved).toPath()).contains("\nbar "));

		AppStart.back(editor, gallery);
		assertEquals(saved, gallery.get().getGalleryView().getSelectedDocumentPath());
	}

	@Test
	public void aSecondGallerySavesTheOpenDiagramAndReopensIt() throws Exception
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		editor.pause().stop();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// not made visible: laying out a second gallery beside the first never settles under Robolectric
		GalleryActivity second = Robolectric.buildActivity(GalleryActivity.class, launcher).create().start().resume().get();
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		String saved = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
		assertTrue(Files.readString(new File(saved).toPath()).contains("\nbar "));
		assertFalse(AppManager.getInstance().getDocumentInterop().NeedSaveDocument());
		assertEquals(SketchEditActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
