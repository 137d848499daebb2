/*
 * Drives a new diagram's editor under Robolectric through its background menu and through the
 * background command of the radial menu. Camera and gallery results are fed back through the
 * shadow activity. Each test then checks the document interop's background state, the dialogs
 * shown and the undo file the engine writes. The helpers walk the view tree to find the menu and
 * its buttons, write 40 x 30 bitmaps as photos and count re-encoded copies. The tests turn off
 * ShadowBitmapFactory's acceptance of invalid image data, so a file that cannot be decoded gives
 * no picture. The last two tests check which warning onLowMemory shows with and without a
 * background.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.idle;
import static com.evrinex.fbd.AppStart.idleFor;
import static com.evrinex.fbd.AppStart.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.BackgroundMenu;
import com.evrinex.fbd.View.RadialMenu;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Jobs 20 and 35: the background picture (camera, gallery, engineering paper, none) and low memory. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest
{
	/**
	 * Reads the engine's undo file under docs()/temp, the diagram as last written; the tests
	 * search it for lines such as "\nbackground 1 40 30 ".
	 */
	private static String diagram() throws Exception
	{
		return Files.readString(new File(docs(), "temp/FBDUndo.afe").toPath());
	}

	/**
	 * The interop held by the AppManager singleton: the editor and the assertions see the same
	 * document.
	 */
	private static DocumentInterop doc()
	{
		return AppManager.getInstance().getDocumentInterop();
	}

	/**
	 * Clicks the gallery's add-document image and takes the editor that click started: the diagram
	 * is empty, and aCameraPictureBecomesTheBackground expects the background menu to be visible
	 * on it.
	 */
	private static ActivityController<SketchEditActivity> newDiagram()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		gallery.get().findViewById(R.id.imageViewAddDocument).performClick();
		return AppStart.next(gallery);
	}

	/**
	 * Looks only at the sketch view's direct children, and fails the test at once with an
	 * AssertionError when none is a BackgroundMenu.
	 */
	private static BackgroundMenu backgroundMenu(SketchEditView view)
	{
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i) instanceof BackgroundMenu)
				return (BackgroundMenu) view.getChildAt(i);
		throw new AssertionError("no background menu");
	}

	/** The button of the background menu labelled with the given text. */
	private static Button button(ViewGroup parent, String text)
	{
		// A depth-first search through nested groups; contentEquals compares the label with the
		// CharSequence getText returns, which need not be a String. Null means no button matched,
		// and a caller's performClick then throws NullPointerException.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof Button && text.contentEquals(((Button) child).getText()))
				return (Button) child;
			if (child instanceof ViewGroup) {
				Button found = button((ViewGroup) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The pictures re-encoded beside the documents (ImagePicker names them temp<millis>.jpg). */
	private static int temporaryCopies()
	{
		// Only names directly in docs() are counted, not those in its subfolders such as bg or
		// temp.
		int count = 0;
		for (String name : docs().list())
			if (name.startsWith("temp") && name.endsWith(".jpg"))
				count++;
		return count;
	}

	/**
	 * The 40 x 30 size reappears in the asserted "background 1 40 30" lines, so changing it
	 * changes those assertions; 90 is the compression quality.
	 */
	private static void picture(String path, Bitmap.CompressFormat format) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
	}

	/** The picture chooser that the background command of the radial menu on the empty canvas opens. */
	private static AlertDialog chooser(ActivityController<SketchEditActivity> editor)
	{
		// A long press on empty canvas: down at (600, 500), 1000 ms of idle time, then up at the
		// same point, which is expected to open the radial menu.
		View gl = editor.get().getSketchEditView().getGLView();
		touch(gl, MotionEvent.ACTION_DOWN, 600, 500);
		idleFor(1000);
		touch(gl, MotionEvent.ACTION_UP, 600, 500);
		idle();
		SketchEditView view = editor.get().getSketchEditView();
		// The radial menu's second child must carry the ChangeBackgroundCmd tag before it is
		// touched; with no RadialMenu child nothing is touched, and the dialog returned is
		// whichever was shown last.
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i) instanceof RadialMenu) {
				View item = ((RadialMenu) view.getChildAt(i)).getChildAt(1);
				assertEquals("ChangeBackgroundCmd", item.getTag());
				touch(item, MotionEvent.ACTION_DOWN, 1, 1);
				touch(item, MotionEvent.ACTION_UP, 1, 1);
				idle();
			}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aCameraPictureBecomesTheBackground() throws Exception
	{
		// The first camera attempt is made to fail, then the second succeeds with a real JPEG in
		// the same menu.
		ActivityController<SketchEditActivity> editor = newDiagram();
		BackgroundMenu menu = backgroundMenu(editor.get().getSketchEditView());
		assertEquals(View.VISIBLE, menu.getVisibility());

		ShadowBitmapFactory.setAllowInvalidImageData(false);   // a photo that cannot be decoded is refused
		button(menu, editor.get().getString(R.string.FromCamera)).performClick();
		// Taking the started intent removes it from the shadow's queue, so the second click's
		// capture intent is fetched afresh further down.
		ShadowActivity.IntentForResult broken = shadowOf(editor.get()).getNextStartedActivityForResult();
		// The capture intent names the output file as EXTRA_OUTPUT; text written there stands for
		// a photo that cannot be decoded.
		Files.writeString(new File(((Uri) broken.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "not a picture");
		// The result carries no data intent: the camera leaves the photo in the file named by
		// EXTRA_OUTPUT.
		shadowOf(editor.get()).receiveResult(broken.intent, Activity.RESULT_OK, null);
		idle();
		// The refusal shows the invalid-image-type message, and the document gets no background.
		assertEquals(editor.get().getString(R.string.imagepicker_invalidimagetype), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(doc().HasBackground());

		button(menu, editor.get().getString(R.string.FromCamera)).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(editor.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real JPEG now sits where the app asked the camera to write.
		picture(photo.getPath(), Bitmap.CompressFormat.JPEG);
		shadowOf(editor.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
		idle();

		assertTrue(doc().HasBackground());
		// Once a picture is set, the menu hides itself (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, menu.getVisibility());
		String doc = diagram();
		// Type 1 with the picture's 40 x 30 size, and the path of the copy kept as bg/picture1.jpg
		// under docs().
		assertTrue(doc.contains("\nbackground 1 40 30 "));
		assertTrue(doc.contains(" " + docs() + "/bg/picture1.jpg\n"));
		assertTrue(new File(docs(), "bg/picture1.jpg").exists());
	}

	@Test
	public void aGalleryPictureIsTakenAndAFileOfAnotherTypeRefused() throws Exception
	{
		// Three picks are refused, a file of another type, a content URI with no file path and a
		// .jpg holding text, before a PNG is accepted.
		ActivityController<SketchEditActivity> editor = newDiagram();
		BackgroundMenu menu = backgroundMenu(editor.get().getSketchEditView());
		ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a phone: what cannot be decoded gives no picture
		File scan = new File(docs(), "scan.tif");
		Files.writeString(scan.toPath(), "not a picture");
		button(menu, editor.get().getString(R.string.FromGallery)).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("image/*", content.getType());
		shadowOf(editor.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
		idle();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.get().getString(R.string.imagepicker_invalidimagetype), shadowOf(message).getMessage());
		assertFalse(doc().HasBackground());
		Uri media = Uri.parse("content://com.example.photos/picture/7");   // a photos app gives no file path for it
		// An empty RoboCursor makes the resolver's query for this URI return no rows, so the app
		// finds no file behind it.
		shadowOf(editor.get().getContentResolver()).setCursor(media, new RoboCursor());
		button(menu, editor.get().getString(R.string.FromGallery)).performClick();
		pick = shadowOf(editor.get()).getNextStartedActivityForResult();
		shadowOf(editor.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media));
		idle();
		// The same message comes back in a new dialog: assertNotSame tells it from the one shown
		// for the .tif.
		assertNotSame(message, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(editor.get().getString(R.string.imagepicker_invalidimagetype), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refusal depends on the data, not the name: a .jpg of text is refused like the .tif.
		File broken = new File(docs(), "broken.jpg");   // named as a picture, but none
		Files.writeString(broken.toPath(), "not a picture");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button(menu, editor.get().getString(R.string.FromGallery)).performClick();
		pick = shadowOf(editor.get()).getNextStartedActivityForResult();
		shadowOf(editor.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		idle();
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(doc().HasBackground());
		// Counted before the valid pick, so the final assertion shows the pick leaves no extra
		// temp<millis>.jpg behind.
		int copies = temporaryCopies();

		File photo = new File(docs(), "photo.png");
		picture(photo.getPath(), Bitmap.CompressFormat.PNG);
		button(menu, editor.get().getString(R.string.FromGallery)).performClick();
		pick = shadowOf(editor.get()).getNextStartedActivityForResult();
		shadowOf(editor.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		assertTrue(doc().HasBackground());
		assertTrue(diagram().contains("\nbackground 1 40 30 "));
		// The chosen file itself stays in place.
		assertTrue(photo.exists());
		assertEquals(copies, temporaryCopies());   // the picture's re-encoded copy is gone
	}

	@Test
	public void engineeringPaperAndNoPictureFromTheContextMenu() throws Exception
	{
		// A diagram with a bar: the background is changed through the radial menu's chooser on the
		// canvas.
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		AlertDialog dialog = chooser(editor);
		// Four choices while there is no background; item 3 sets engineering paper, written as
		// type 2.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(3);
		idle();
		assertTrue(diagram().contains("\nbackground 2 "));

		dialog = chooser(editor);
		// With a background set, the chooser has an item at position 4, the white-colour choice;
		// taking it removes the background and writes type 0.
		assertEquals(editor.get().getString(R.string.ImagePick_WhiteColor), dialog.getListView().getAdapter().getItem(4));
		shadowOf(dialog).clickOnItem(4);
		idle();
		assertFalse(doc().HasBackground());
		assertTrue(diagram().contains("\nbackground 0 "));
	}

	@Test
	public void lowMemoryHidesTheBackground()
	{
		ActivityController<SketchEditActivity> editor = newDiagram();
		// Engineering paper is chosen straight from the background menu of a new empty diagram.
		button(backgroundMenu(editor.get().getSketchEditView()), editor.get().getString(R.string.FromEngineering)).performClick();
		idle();
		assertTrue(doc().IsBackgroundActive());

		// Under low memory the picture is kept but switched off, and the hide-background message
		// is shown.
		editor.get().onLowMemory();
		idle();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.get().getString(R.string.MemoryWarningMessageHideBackground), shadowOf(message).getMessage());
		assertTrue(doc().HasBackground());
		assertFalse(doc().IsBackgroundActive());
	}

	@Test
	public void withoutABackgroundLowMemoryAsksOnceToSave()
	{
		// With no background, low memory shows the save-document warning instead.
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		editor.get().onLowMemory();
		idle();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.get().getString(R.string.MemoryWarningMessageSaveDocument), shadowOf(message).getMessage());

		// A second call shows no new dialog: the latest one is still the first.
		editor.get().onLowMemory();
		idle();
		assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
	}
}
