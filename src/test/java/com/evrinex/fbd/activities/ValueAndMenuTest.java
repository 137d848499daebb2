/*
 * Robolectric tests drive the sketch editor on a fresh diagram that holds one bar. Long presses on
 * the GL view open a radial menu, and the tests check its commands and the tooltips that follow.
 * Menu items open a number editor, and the typed value is checked in the diagram text. The title
 * bar's undo and redo, including a long press on undo, are checked against the document. The
 * helpers stack: longPress sends raw touches, commands and item read the open RadialMenu's
 * children, choose taps one item, and edit chains these and then picks up the started
 * NumberEditActivity. Results are read from two places: the shared DocumentInterop held by
 * AppManager, and the file temp/FBDUndo.afe under the documents folder.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.idle;
import static com.evrinex.fbd.AppStart.idleFor;
import static com.evrinex.fbd.AppStart.tap;
import static com.evrinex.fbd.AppStart.touch;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.FBDTooltipButton;
import com.evrinex.fbd.View.RadialMenu;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 28, 29 and 30: the radial context menu and its tooltips, typed values, undo, redo and revert all. */
@RunWith(RobolectricTestRunner.class)
public class ValueAndMenuTest
{
	// title bar: gallery, new, undo, redo, report, info
	private static final int UNDO = 2, REDO = 3;

	/**
	 * Reads the whole diagram text on every call, so a test can check a change right after it
	 * happens. Searches wrap the expected line in newlines so that it must match a full line, not
	 * a fragment of one.
	 */
	private static String diagram() throws Exception
	{
		return Files.readString(new File(docs(), "temp/FBDUndo.afe").toPath());
	}

	/**
	 * Empty() on this shared DocumentInterop is how the tests tell whether the diagram still holds
	 * anything.
	 */
	private static DocumentInterop doc()
	{
		return AppManager.getInstance().getDocumentInterop();
	}

	/**
	 * Every touch on the drawing goes to this GL view inside the editor's SketchEditView, in the
	 * view's own coordinates.
	 */
	private static View gl(ActivityController<SketchEditActivity> editor)
	{
		return editor.get().getSketchEditView().getGLView();
	}

	/**
	 * Sends a down event and then an up event at the same point. Any queued work runs after the
	 * release, so the menu or dialog it opens is present when the call returns.
	 */
	private static void longPress(View view, float x, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Idle time advances by one second between down and up; the tests rely on this gap to make
		// the press a long press and not a tap.
		idleFor(1000);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/**
	 * Looks only at the direct children of parent, not deeper. Matches come back in child order,
	 * and the list is empty when there are none.
	 */
	private static <T extends View> List<T> children(ViewGroup parent, Class<T> cls)
	{
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < parent.getChildCount(); i++)
			if (cls.isInstance(parent.getChildAt(i)))
				found.add(cls.cast(parent.getChildAt(i)));
		return found;
	}

	/**
	 * Depth-first search that includes the root itself and returns the first match in pre-order.
	 * Returns null when nothing in the tree is of that class.
	 */
	private static <T extends View> T find(View root, Class<T> cls)
	{
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The commands of the open radial menu, in order; its first child is the background. */
	private static List<String> commands(SketchEditView view)
	{
		// get(0) throws if no radial menu is open, so callers must open one first.
		RadialMenu menu = children(view, RadialMenu.class).get(0);
		List<String> names = new ArrayList<String>();
		// The loop starts at child 1 to skip the background. Each item's tag holds its command
		// name.
		for (int i = 1; i < menu.getChildCount(); i++)
			names.add((String) menu.getChildAt(i).getTag());
		return names;
	}

	private static ImageView item(SketchEditView view, String command)
	{
		RadialMenu menu = children(view, RadialMenu.class).get(0);
		// The +1 turns a position in the command list back into a child index, because the
		// background sits at child 0. For example, DeleteCmd at list index 3 is child 4.
		return (ImageView) menu.getChildAt(commands(view).indexOf(command) + 1);
	}

	private static void choose(SketchEditView view, String command)
	{
		ImageView item = item(view, command);
		// Touches at (1, 1) are inside the item, and a down followed by an up acts as a tap.
		touch(item, MotionEvent.ACTION_DOWN, 1, 1);
		touch(item, MotionEvent.ACTION_UP, 1, 1);
		idle();
	}

	/** Opens the value of a command from the radial menu at (x, y). */
	private static ActivityController<NumberEditActivity> edit(ActivityController<SketchEditActivity> editor, float x, float y, String command)
	{
		longPress(gl(editor), x, y);
		choose(editor.get().getSketchEditView(), command);
		// The menu command starts a new activity, and next returns the controller for it.
		return AppStart.next(editor);
	}

	private static EditText field(ActivityController<NumberEditActivity> edit)
	{
		// The edit box has one of two ids, depending on the layout in use. The plain id is tried
		// first, then the _p one.
		EditText tablet = (EditText) edit.get().findViewById(R.id.ne_editbox);
		return tablet != null ? tablet : (EditText) edit.get().findViewById(R.id.ne_editbox_p);
	}

	private static void enter(ActivityController<NumberEditActivity> edit, String text)
	{
		field(edit).setText(text);
		// An Enter key event on the box confirms the typed value.
		field(edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void longPressOnABarOpensItsRadialMenuWithTooltips()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		SketchEditView view = editor.get().getSketchEditView();
		// Counts the tooltips that exist before the menu opens. Later counts are compared with
		// this base so the toolbar's own tooltips are not mistaken for the menu's.
		int hints = children(view, FBDTooltipButton.class).size();   // the toolbar's own tooltips
		longPress(gl(editor), 200, 200);
		// For a bar, the menu offers these four commands, in this order.
		assertEquals(Arrays.asList("SetLengthCmd", "SetAngleCmd", "TracePointCmd", "DeleteCmd"), commands(view));
		for (String command : commands(view))
			assertNotNull(command, item(view, command).getDrawable());

		// Waits until four tooltips beyond the base are present, one for each menu command.
		waitFor(() -> children(view, FBDTooltipButton.class).size() == hints + 4);   // one a command, after a second
		choose(view, "DeleteCmd");
		assertTrue(children(view, RadialMenu.class).isEmpty());
		// Choosing a command closes the menu and takes away the tooltips it added.
		assertTrue(children(view, FBDTooltipButton.class).size() <= hints);
		// The diagram held only the bar, so deleting it leaves the document empty.
		assertTrue(doc().Empty());
	}

	@Test
	public void aTooltipOpensTheHelpOfItsCommandAndATapBesideTheItemsCloses()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		SketchEditView view = editor.get().getSketchEditView();
		int hints = children(view, FBDTooltipButton.class).size();
		longPress(gl(editor), 200, 200);
		waitFor(() -> children(view, FBDTooltipButton.class).size() == hints + 4);
		// The first tooltip after the toolbar's own belongs to the first command, SetLengthCmd.
		touch(children(view, FBDTooltipButton.class).get(hints), MotionEvent.ACTION_DOWN, 1, 1);   // SetLengthCmd
		ActivityController<HelpActivity> help = AppStart.next(editor);
		WebView page = find(help.get().getWindow().getDecorView(), WebView.class);
		// The help screen loads the bar-length page from the app's assets.
		assertEquals("file:///android_asset/Help/bar_length.html", shadowOf(page).getLastLoadedUrl());
		AppStart.back(help, editor);

		// A touch at (5, 5) lands on the menu itself but beside its items. It closes the menu and
		// runs no command, so the bar stays.
		touch(children(view, RadialMenu.class).get(0), MotionEvent.ACTION_DOWN, 5, 5);
		idle();
		assertTrue(children(view, RadialMenu.class).isEmpty());
		assertFalse(doc().Empty());
	}

	@Test
	public void anEmptyValueSetsZero() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		// Child 2 of the toolbar is the group of load tools, and its first child is tapped.
		ViewGroup loads = (ViewGroup) editor.get().getSketchEditView().getToolbar().getChildAt(2);
		tap(loads.getChildAt(0));
		tap(gl(editor), 300, 200);   // a known force of 1 kN at joint 2
		// The file stores the force as 1000, while the editor below shows it as 1.0; the value is
		// shown in the document's units.
		assertTrue(diagram().contains("\nforce 4 2 K 1000 270\n"));

		ActivityController<NumberEditActivity> edit = edit(editor, 300, 200, "SetForceValueCmd");
		assertEquals("1.0", field(edit).getText().toString());
		// An empty entry still closes the editor and writes 0 into the force line.
		enter(edit, "");
		assertTrue(edit.get().isFinishing());
		assertTrue(diagram().contains("\nforce 4 2 K 0 270\n"));
		AppStart.back(edit, editor);

		edit = edit(editor, 300, 200, "SetForceValueCmd");
		// A lone minus sign gets past the box and is also stored as 0.
		enter(edit, "-");   // a sign alone, which the box lets through
		assertTrue(edit.get().isFinishing());
		assertTrue(diagram().contains("\nforce 4 2 K 0 270\n"));
	}

	@Test
	public void aValueIsTypedInTheDocumentUnitsAndATouchOutsideCancels() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ActivityController<NumberEditActivity> edit = edit(editor, 200, 200, "SetLengthCmd");
		// The bar's length reads 2.0. Typing 1.5 moves joint 2 so that its line reads 2.5 4.
		assertEquals("2.0", field(edit).getText().toString());
		enter(edit, "1.5");   // metres
		assertTrue(diagram().contains("\njoint 2 2.5 4\n"));
		AppStart.back(edit, editor);

		edit = edit(editor, 200, 200, "SetAngleCmd");
		field(edit).setText("90");
		long now = SystemClock.uptimeMillis();
		// A touch outside the editor window closes it without applying the typed 90, so the joint
		// line stays as it was.
		edit.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		idle();
		assertTrue(edit.get().isFinishing());
		assertTrue(diagram().contains("\njoint 2 2.5 4\n"));
	}

	@Test
	public void undoRedoAndRevertAll() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ViewGroup title = editor.get().getSketchEditView().getTitlebar();
		// Undo right after the bar is drawn empties the document and shows a toast hinting at
		// revert all.
		title.getChildAt(UNDO).performClick();
		idle();
		assertTrue(doc().Empty());
		assertEquals(editor.get().getString(R.string.revert_all_changes_hint), ShadowToast.getTextOfLatestToast());
		// Redo brings the bar back.
		title.getChildAt(REDO).performClick();
		idle();
		assertFalse(doc().Empty());

		AppStart.drag(gl(editor), 300, 200, 300, 400);
		// Records the text after the drag so it can be compared after the long press.
		String drawn = diagram();
		// A long press on undo only opens a confirmation dialog. Nothing changes until that dialog
		// is answered.
		longPress(title.getChildAt(UNDO), 1, 1);
		assertEquals(drawn, diagram());   // the long press undoes nothing before the dialog
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.get().getString(R.string.revert_all_changes_message), shadowOf(confirm).getMessage());
		// Confirming reverts all changes and empties the document.
		AppStart.click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(doc().Empty());

		// A single undo brings back everything that revert all removed.
		title.getChildAt(UNDO).performClick();   // revert all is one step; the hint shows once only
		idle();
		assertFalse(doc().Empty());
		// The toast count stays at one, because the hint from the first undo is not shown again.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
