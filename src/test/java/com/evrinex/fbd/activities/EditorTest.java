/*
 * Drives the editor's GL view with synthetic touches to check gestures, the left toolbar's tools
 * and the degrees-of-freedom icon. Tools are picked by index in the toolbar; some are groups whose
 * first child opens them and whose other children pick a tool. After each gesture a test reads the
 * undo file for the rows the engine wrote, or asks the interop whether the diagram is empty. The
 * view tests tap a point with the trash tool: an empty diagram afterwards shows the bar lay under
 * that point. pinch builds two-finger events from fingers; doubleTap sends two taps.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.drag;
import static com.evrinex.fbd.AppStart.idle;
import static com.evrinex.fbd.AppStart.idleFor;
import static com.evrinex.fbd.AppStart.tap;
import static com.evrinex.fbd.AppStart.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 21, 22, 23, 24, 25, 27, 31 and 34: gestures, tools and the degrees-of-freedom indicator of the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	// Each test starts with the bar of AppStart.newDiagramWithABar: joint 1 at (100, 200), joint 2 at (300, 200),
	// bar 3, in a view of 100 pixels a metre (the engine's view stays 800 x 600 pixels: GL never runs here).

	// left toolbar of ForceEffect: select, elements, loads, supports, trash (kinematic drag is Motion's: MotionTest)
	private static final int SELECT = 0, ELEMENTS = 1, LOADS = 2, SUPPORTS = 3, TRASH = 4;

	/** The diagram as the engine keeps it after each change (its undo file). */
	private static String diagram() throws Exception
	{
		return Files.readString(new File(docs(), "temp/FBDUndo.afe").toPath());
	}

	private static DocumentInterop doc()
	{
		return AppManager.getInstance().getDocumentInterop();
	}

	/**
	 * The index is one of SELECT, ELEMENTS, LOADS, SUPPORTS or TRASH.
	 */
	private static View tool(ActivityController<SketchEditActivity> editor, int index)
	{
		return editor.get().getSketchEditView().getToolbar().getChildAt(index);
	}

	/** Taps a tool group open and returns its buttons. */
	private static ViewGroup open(ActivityController<SketchEditActivity> editor, int index)
	{
		// Child 0 is the group's own button; the returned group gives the tool buttons by index.
		ViewGroup group = (ViewGroup) tool(editor, index);
		tap(group.getChildAt(0));
		return group;
	}

	private static View gl(ActivityController<SketchEditActivity> editor)
	{
		return editor.get().getSketchEditView().getGLView();
	}

	private static int stateIcon(ActivityController<SketchEditActivity> editor)
	{
		// The shadow records the resource id the drawable was made from, so tests compare it with
		// R.drawable ids.
		return shadowOf(editor.get().getSketchEditView().getStateView().getDrawable()).getCreatedFromResId();
	}

	/** Two fingers, around (x, y) along the x axis, spread from +-from to +-to pixels. */
	private static void pinch(View view, float x, float y, float from, float to)
	{
		// Puts pointer index 1 in the action's index bits, so POINTER_DOWN and POINTER_UP refer to
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Example: x = 100, from = 50, to = 100 puts the fingers at 50 and 150 and spreads them to
		// 0 and 200, a distance going from 100 to 200, a scale of 2.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, y, x - from));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, y, x - from, x + from));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, y, x - to, x + to));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, y, x - to, x + to));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, y, x - to));
		idleFor(400);
	}

	/**
	 * One pointer per x, all at the same y, with ids 0, 1 and so on; the first and last events
	 * pass one x, so only the middle events carry both fingers.
	 */
	private static MotionEvent fingers(int action, float y, float... xs)
	{
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static void doubleTap(View view, float x, float y)
	{
		// Two taps 100 ms apart, then 400 ms for the double tap to be handled.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idleFor(100);
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idleFor(400);
	}

	@Test
	public void pinchingZoomsTheDiagramAroundTheFingers() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		pinch(gl(editor), 100, 200, 50, 100);   // twice as large around joint 1: the bar reaches x = 500
		String doc = diagram();
		assertEquals(doc.indexOf("\nbar "), doc.lastIndexOf("\nbar "));   // the bar tool is still on: the fingers draw no bar
		tap(tool(editor, TRASH));
		// 450 lies on the zoomed bar beyond its unzoomed end at 300, so the diagram empties only
		// if the zoom happened.
		tap(gl(editor), 450, 200);
		assertTrue(doc().Empty());
	}

	@Test
	public void doubleTapFitsTheDiagramInTheView()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		tap(tool(editor, SELECT));
		drag(gl(editor), 500, 500, 500, 100);   // the empty canvas pans: the bar leaves the view
		tap(tool(editor, TRASH));
		// After the pan nothing lies at (400, 300), so the diagram stays.
		tap(gl(editor), 400, 300);
		assertFalse(doc().Empty());

		doubleTap(gl(editor), 400, 300);   // the bar now lies across the middle of the view
		// The same point now hits the fitted bar, and erasing it empties the diagram.
		tap(gl(editor), 400, 300);
		assertTrue(doc().Empty());
	}

	@Test
	public void selectModeMovesJoints() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		tap(tool(editor, SELECT));
		// Select mode is not kinematic mode.
		assertEquals(0, doc().IsKinematicMode());
		// The magnifier is read by its field name.
		View magnifier = ReflectionHelpers.getField(editor.get().getSketchEditView(), "mZoomView");
		touch(gl(editor), MotionEvent.ACTION_DOWN, 100, 200);
		touch(gl(editor), MotionEvent.ACTION_MOVE, 100, 300);
		idle();
		assertEquals(View.VISIBLE, magnifier.getVisibility());   // the magnifier follows the dragging finger
		touch(gl(editor), MotionEvent.ACTION_UP, 100, 300);
		idle();
		assertEquals(View.INVISIBLE, magnifier.getVisibility());
		// Joint 1 was dragged from (100, 200) to (100, 300) and its row now reads 1 3.
		assertTrue(diagram().contains("\njoint 1 1 3\n"));
	}

	@Test
	public void elementsToolbarDrawsBarsConstructionLinesSplinesAndGearBoxes() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ViewGroup elements = (ViewGroup) tool(editor, ELEMENTS);
		// The bar tool is on already; child 1 draws a construction line, child 2 a spline and
		// child 3 places a gear box.
		tap(elements.getChildAt(1));
		drag(gl(editor), 100, 400, 300, 400);
		tap(elements.getChildAt(2));
		drag(gl(editor), 100, 500, 300, 450);
		tap(elements.getChildAt(3));
		tap(gl(editor), 500, 300);

		String doc = diagram();
		// Ids follow creation order: after bar 3 come joints 4 and 5 and construction 6, then
		// spline 7 and gear box 8.
		assertTrue(doc.contains("\nbar 3 1 2\n"));
		assertTrue(doc.contains("\nconstruction 6 4 5\n"));
		assertTrue(doc.contains("\nspline 7 1 1 2 1.25 3 1.5"));
		assertTrue(doc.contains("\ngearbox 8 5 3\n"));
	}

	@Test
	public void loadsToolbarAddsKnownUnknownAndDistributedForcesAndMoments() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ViewGroup loads = open(editor, LOADS);
		// Right after opening, the group's first tool is on: a drag down from joint 2 gives a
		// known force at -90 degrees.
		drag(gl(editor), 300, 200, 300, 300);
		// Child 1 adds an unknown force, dragged up from joint 1 (90 degrees); child 2 a moment at
		// joint 2 by a tap; child 3 a distributed load along the bar (0 degrees).
		tap(loads.getChildAt(1));
		drag(gl(editor), 100, 200, 100, 100);
		tap(loads.getChildAt(2));
		tap(gl(editor), 300, 200);
		tap(loads.getChildAt(3));
		drag(gl(editor), 100, 200, 300, 200);

		String doc = diagram();
		assertTrue(doc.contains("\nforce 4 2 K 1000 -90\n"));   // 1 kN, the document's force unit
		assertTrue(doc.contains("\nforce 5 1 U 1000 90\n"));
		assertTrue(doc.contains("\nmoment 6 2 1000\n"));
		assertTrue(doc.contains("\nforce 7 1 D 1000 0\n"));
	}

	@Test
	public void supportsToolbarAddsFixedSlidingAndGroundedSupports() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ViewGroup supports = open(editor, SUPPORTS);
		assertEquals(3, supports.getChildCount());   // sliding, fixed, grounded: the piston is Motion's
		// Right after opening, the fixed tool is on: support type 1 at joint 1, then sliding (type
		// 2) at joint 2.
		tap(gl(editor), 100, 200);
		tap(supports.getChildAt(0));
		tap(gl(editor), 300, 200);
		tap(supports.getChildAt(2));
		// Grounding empty canvas at (500, 200) first makes joint 6, then support 7 (type 3) on it.
		tap(gl(editor), 500, 200);

		String doc = diagram();
		assertTrue(doc.contains("\nsupport 4 1 1 90\n"));
		assertTrue(doc.contains("\nsupport 5 2 2 90\n"));
		assertTrue(doc.contains("\njoint 6 5 4\n"));
		assertTrue(doc.contains("\nsupport 7 6 3 90\n"));
	}

	@Test
	public void trashErasesTheSelection()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		tap(tool(editor, SELECT));
		// Tapping the bar's middle selects it; the trash then erases the selection at once, and
		// the document is left empty with no joints.
		tap(gl(editor), 200, 200);
		tap(tool(editor, TRASH));
		assertTrue(doc().Empty());
	}

	@Test
	public void withNothingSelectedTheTrashErasesWhatIsTouched() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		// The bar tool is still on: dragging down from joint 2 draws bar 5 to a new joint 4.
		drag(gl(editor), 300, 200, 300, 400);
		// With nothing selected, the trash only arms the eraser.
		tap(tool(editor, TRASH));
		assertTrue(diagram().contains("\nbar 5 2 4\n"));

		// Erasing bar 3 also removes joint 1, which no other element uses; joint 2 stays for bar
		// 5.
		tap(gl(editor), 200, 200);
		String doc = diagram();
		assertFalse(doc.contains("\nbar 3 "));
		assertTrue(doc.contains("\nbar 5 2 4\n"));
		assertFalse(doc.contains("\njoint 1 "));
	}

	@Test
	public void zoomAllFromTheMenuBringsTheDiagramBack()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		tap(tool(editor, SELECT));
		drag(gl(editor), 500, 500, 500, 100);
		tap(tool(editor, TRASH));
		tap(gl(editor), 400, 300);
		assertFalse(doc().Empty());

		// The zoom-all menu item brings the bar back, as the double tap did.
		shadowOf(editor.get()).clickMenuItem(R.id.item_zoomall);
		tap(gl(editor), 400, 300);
		assertTrue(doc().Empty());
	}

	@Test
	public void stateIconFollowsTheDegreesOfFreedom()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		// A free bar in the plane has 3 degrees of freedom, shown by the under-constrained icon.
		assertEquals(3, doc().GetDOF());
		assertEquals(R.drawable.eq_under, stateIcon(editor));

		ViewGroup supports = open(editor, SUPPORTS);
		tap(gl(editor), 100, 200);   // fixed pin: 2
		tap(supports.getChildAt(0));
		tap(gl(editor), 300, 200);   // sliding pin: 1
		// 3 - 2 - 1 = 0: the equilibrium icon.
		assertEquals(0, doc().GetDOF());
		assertEquals(R.drawable.eq_equil, stateIcon(editor));

		tap(supports.getChildAt(2));
		tap(gl(editor), 300, 200);   // grounded instead of sliding: 3
		// 3 - 2 - 3 = -2: the over-constrained icon.
		assertEquals(-2, doc().GetDOF());
		assertEquals(R.drawable.eq_over, stateIcon(editor));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void labelsAreSizedForTheScreenDensity()
	{
		AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		assertEquals(21, PlatformServices.GetInstance().GetGraphics().GetFontSize());   // 14 points at density 1.5
	}
}
