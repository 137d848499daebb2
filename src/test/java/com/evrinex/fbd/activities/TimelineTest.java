/*
 * Robolectric tests of actuator timing in the motion variant: the time line shown inside the
 * editor on a tablet, the separate time panel screen on a phone, the play time slider, the
 * trajectory graph, and how dragged slot ends snap or vanish. Rows are driven by drags whose pixel
 * positions are worked out from times on the row's axis. Results are read from the document's
 * actuator slot lists. The xlarge-land qualifier makes the app treat the device as a tablet;
 * without it the play toolbar opens the time panel screen.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.tap;
import static com.evrinex.fbd.AppStart.touch;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.ProgressLineSurfaceView;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.View.TimeLineMainView;
import com.evrinex.fbd.View.TimePanelView;
import com.evrinex.fbd.services.ActuatorTimeSlot;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Jobs 41, 42 and 43 (graph in the canvas): actuator timing on the time line, the play time slider, the graph beside the diagram; slot snapping and the zero-length slot. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest
{
	static {
		// Set before the app starts, so every test here runs as the motion variant.
		System.setProperty("fbd.app", "afem");
	}

	/** A screen gives the slider a canvas to draw on (its place follows from the drawing); Robolectric's holder gives none. */
	private static void giveCanvas(SurfaceView view) throws ReflectiveOperationException
	{
		// The slider draws through its surface holder, and Robolectric keeps its fake holder in a
		// private field, so the field is replaced by reflection. The new holder's lockCanvas gives
		// a 1 by 1 bitmap canvas, which lets the drawing code run.
		Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
		holder.setAccessible(true);
		holder.set(Shadow.extract(view), new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
				return new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			}
		});
	}

	/** From the gallery: the Crank sample (one circular actuator, 0 to 4 s, joint B traced) in the editor. */
	private static ActivityController<SketchEditActivity> openCrank(ActivityController<GalleryActivity> gallery)
	{
		Gallery tiles = (Gallery) gallery.get().getGalleryView().findViewById(R.id.gallery1);
		// Tile 0 is the Crank sample; the editor is started after the tap rather than during it,
		// hence the wait.
		tiles.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		return AppStart.next(gallery);
	}

	/** The time slot row of the n-th actuator on a screen's time line. */
	private static View row(Activity screen, int n)
	{
		ViewGroup field = (ViewGroup) screen.findViewById(R.id.timelineField);
		// Each actuator has one child in the time line field, and its surface is the row that
		// takes touches.
		return field.getChildAt(n).findViewById(R.id.surfaceTimeLine);
	}

	/** A one finger drag along a row, from time a to time b of its time axis (0 to end). */
	private static void dragRow(View row, double end, double a, double b)
	{
		float y = row.getHeight() / 2f;
		// A time t maps to t / end of the row width; on a 4 s axis 3.99 s sits at 99.75 % and 2 s
		// at the middle. The drag runs along the vertical centre.
		float x1 = (float) (a / end * row.getWidth()), x2 = (float) (b / end * row.getWidth());
		AppStart.drag(row, x1, y, x2, y);
	}

	private static DocumentInterop doc()
	{
		return AppManager.getInstance().getDocumentInterop();
	}

	private static List<ActuatorTimeSlot> slots(int n)
	{
		// The document's own slot list for the n-th actuator, read again after each drag.
		return doc().nativeGetActuators().getActuators().get(n).mTimeSlots;
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletTimeLineMovesTheEndOfASlotAndReversesIt()
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		assertTrue(AppManager.getInstance().isTablet());
		SketchEditView view = editor.get().getSketchEditView();
		TimeLineMainView timeline = view.getTimeLineMainView();
		assertEquals(View.VISIBLE, timeline.getVisibility());
		View toggle = view.getPlayToolBar().getChildAt(5);
		// The sixth play-toolbar button hides and shows the inline time line on a tablet.
		tap(toggle);
		assertEquals(View.INVISIBLE, timeline.getVisibility());
		tap(toggle);
		assertEquals(View.VISIBLE, timeline.getVisibility());

		View row = row(editor.get(), 0);
		// Grabbing the slot just before its 4 s end and dropping it at 2 s moves only the end: one
		// slot remains, ending near 2 s.
		dragRow(row, 4, 3.99, 2);
		assertEquals(1, slots(0).size());
		assertEquals(2.0, slots(0).get(0).mEndTime, 0.01);
		assertTrue(doc().IsActuatorSelected());
		// A tap at a quarter of the width, 1 s, inside the slot, reverses its direction.
		tap(row, row.getWidth() / 4f, row.getHeight() / 2f);
		assertFalse(slots(0).get(0).mbForward);
	}

	@Test
	public void phoneTimePanelMovesTheStartOfASlotAndExcludesTheActuator()
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		assertFalse(AppManager.getInstance().isTablet());
		tap(editor.get().getSketchEditView().getPlayToolBar().getChildAt(5));
		ActivityController<TimePanelActivity> panel = AppStart.next(editor);

		// On the phone panel, grabbing just after 0 s moves the start to 1 s and leaves the end at
		// exactly 4 s.
		dragRow(row(panel.get(), 0), 4, 0.01, 1);
		assertEquals(1.0, slots(0).get(0).mStartTime, 0.01);
		assertEquals(4.0, slots(0).get(0).mEndTime, 0);
		panel.get().findViewById(R.id.imgExclude).performClick();
		assertFalse(doc().nativeGetActuators().getActuators().get(0).GetPlayEnabled());
	}

	@Test
	public void sliderSetsThePlayTimeAndATapOnItGoesHome() throws Exception
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		tap(editor.get().getSketchEditView().getPlayToolBar().getChildAt(5));
		ActivityController<TimePanelActivity> panel = AppStart.next(editor);
		ViewGroup frame = (ViewGroup) ((ViewGroup) panel.get().findViewById(android.R.id.content)).getChildAt(0);
		ProgressLineSurfaceView slider = ((TimePanelView) frame.getChildAt(0)).getProgressLineView();
		giveCanvas(slider);
		// The slider's centre can only go as far as the width less half its thumb, so end is the 4
		// s spot and end / 2 is 2 s.
		float end = slider.getWidth() - slider.getSliderWidth() / 2;

		AppStart.drag(slider, 1, 1, end / 2, 1);
		assertEquals(2.0, doc().GetCurrentPlayTime(), 0.05);
		// A tap on the slider asks whether to go back; the positive answer sets the play time to
		// 0.
		tap(slider, end / 2, 1);
		AppStart.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0.0, doc().GetCurrentPlayTime(), 0);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsTheTrajectoryGraphWhenItsJointIsSelected()
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		SketchEditView view = editor.get().getSketchEditView();
		View graph = view.findViewById(R.id.incanvas_lineartop);
		assertFalse(graph.isShown());

		// A tap on the diagram near the traced joint selects its trajectory and shows the graph;
		// after the fifth play-toolbar button the time label reads 4 s.
		tap(view.getGLView(), 100, 400);
		assertTrue(doc().IsTrajectorySelected());
		assertTrue(graph.isShown());
		tap(view.getPlayToolBar().getChildAt(4));
		TextView time = (TextView) view.findViewById(R.id.incanvas_progress_time);
		assertEquals("t=4 s", time.getText().toString().trim());   // Crank does not show trailing zeros
	}

	@Test
	public void slotEndsSnapToOtherActuatorsAndASlotOfNoLengthIsDeleted()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		SketchEditView view = editor.get().getSketchEditView();
		// The fourth toolbar child is a group of actuator buttons; each button is tapped before
		// its actuator is placed on the diagram.
		ViewGroup actuators = (ViewGroup) view.getToolbar().getChildAt(3);
		tap(actuators.getChildAt(0));
		tap(view.getGLView(), 100, 200);
		tap(actuators.getChildAt(1));
		AppStart.drag(view.getGLView(), 300, 200, 300, 350);
		tap(view.getPlayToolBar().getChildAt(5));
		ActivityController<TimePanelActivity> panel = AppStart.next(editor);
		View first = row(panel.get(), 0), second = row(panel.get(), 1);

		// Here the axis is 2 s long; the first slot's end moves from 2 s to 1.5 s.
		dragRow(first, 2, 1.99, 1.5);
		double end = slots(0).get(0).mEndTime;
		// height / 8 pixels turned into time on the 2 s axis: with a row 800 wide and 80 high that
		// is 10 px, or 0.025 s. Dropping the second end that close to the first's end makes the
		// two ends exactly equal.
		double nearby = end + first.getHeight() / 8.0 / first.getWidth() * 2;
		dragRow(second, 2, 1.99, nearby);
		assertEquals(end, slots(1).get(0).mEndTime, 0);

		dragRow(second, 2, end, end - 0.5);   // moved by its middle, its end snaps to the first's and stays as the finger goes on
		double size = slots(1).get(0).mEndTime;
		// x sits at size / 2 s; snapped shifts it so the end would land height / 8 px short of the
		// first slot's end, within snapping reach, and the extra pixel checks that the end stays
		// snapped.
		float x = (float) (size / 4 * second.getWidth()), snapped = x + (float) ((end - size) / 2 * second.getWidth()) - second.getHeight() / 8f;
		touch(second, MotionEvent.ACTION_DOWN, x, second.getHeight() / 2f);
		touch(second, MotionEvent.ACTION_MOVE, snapped, second.getHeight() / 2f);
		touch(second, MotionEvent.ACTION_MOVE, snapped + 1, second.getHeight() / 2f);
		touch(second, MotionEvent.ACTION_UP, snapped + 1, second.getHeight() / 2f);
		AppStart.idle();
		assertEquals(end, slots(1).get(0).mEndTime, 0);

		float y = first.getHeight() / 2f, w = first.getWidth();
		// A drag that starts at 90 % (1.8 s), past the 1.5 s end, and then turns back still leaves
		// exactly one slot.
		touch(first, MotionEvent.ACTION_DOWN, w * 0.9f, y);
		touch(first, MotionEvent.ACTION_MOVE, w * 0.95f, y);
		touch(first, MotionEvent.ACTION_MOVE, w * 0.8f, y);
		touch(first, MotionEvent.ACTION_UP, w * 0.8f, y);
		AppStart.idle();
		assertEquals(1, slots(0).size());

		// Dragging the end past 0 leaves the slot with no length, and it is deleted.
		dragRow(first, 2, end, -0.2);
		assertEquals(0, slots(0).size());
	}
}
