/*
 * Runs the editor end to end with the app variant set by the fbd.app property: adding actuators,
 * kinematic dragging, playback controls, recording to AVI, the graph screen and exporting the
 * diagram. Most tests open the Crank sample through openCrank and drive the play toolbar by child
 * index. They then read results from the app-wide DocumentInterop and CommandManager rather than
 * from the views. Recording finishes later than the tap that starts it, so tests poll with waitFor
 * on the recording mode or frame count before checking files, toasts and broadcasts.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.tap;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.FBDGraphView;
import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.View.PlayToolBar;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.services.ActuatorData;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.CommandManager;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.GraphData;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 (kinematic drag), 26, 38, 39, 40, 43 (graph screen) and 14: ForceEffect Motion on a phone; the recording frame limit. */
@RunWith(RobolectricTestRunner.class)
public class MotionTest
{
	static {
		// The property is set when the class loads, before any test launches the app.
		System.setProperty("fbd.app", "afem");
	}

	/** From the gallery: the Crank sample (one circular actuator, 0 to 4 s, joint B traced) in the editor. */
	private static ActivityController<SketchEditActivity> openCrank(ActivityController<GalleryActivity> gallery)
	{
		Gallery tiles = (Gallery) gallery.get().getGalleryView().findViewById(R.id.gallery1);
		// Position 0 is the Crank tile. Opening it is not immediate, so the start is polled with
		// peek, which leaves the intent for AppStart.next to take.
		tiles.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		return AppStart.next(gallery);
	}

	/** Taps the play button on the gallery tile of a diagram: its video plays. */
	private static ActivityController<VideoActivity> playFromGallery(ActivityController<GalleryActivity> gallery, String diagram)
	{
		Gallery tiles = (Gallery) gallery.get().getGalleryView().findViewById(R.id.gallery1);
		GalleryView.BlueprintAdapter adapter = (GalleryView.BlueprintAdapter) tiles.getAdapter();
		int i = 0;
		// The scan runs from index 0 until the file name matches, so the diagram must be among the
		// tiles.
		while (!diagram.equals(adapter.getFileName(i)))
			i++;
		View play = adapter.getView(i, null, tiles).findViewById(R.id.imageDocumentPreviewPlayBtn);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The play button is driven with a raw ACTION_UP touch at (1, 1) rather than a click,
		// after checking that it shows at all.
		AppStart.touch(play, MotionEvent.ACTION_UP, 1, 1);
		return AppStart.next(gallery);
	}

	private static DocumentInterop doc()
	{
		// Both accessors return parts of the AppManager singleton, so state set by one step of a
		// test is seen by the next.
		return AppManager.getInstance().getDocumentInterop();
	}

	private static CommandManager commands()
	{
		return AppManager.getInstance().getCommandManager();
	}

	@Test
	public void actuatorToolsAddACircularAndALinearActuator()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		// IsForceEffectApp must be false for the variant chosen by the property above.
		assertFalse(PlatformServices.GetInstance().IsForceEffectApp());
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		SketchEditView view = editor.get().getSketchEditView();
		// The play bar stays hidden while the diagram has no actuator.
		assertEquals(View.INVISIBLE, view.getPlayToolBar().getVisibility());

		// Child 3 of the left toolbar is the actuator group: child 0 is placed with a tap, and
		// child 1 with a drag from (300, 200) to (300, 350).
		ViewGroup actuators = (ViewGroup) view.getToolbar().getChildAt(3);
		tap(actuators.getChildAt(0));
		tap(view.getGLView(), 100, 200);
		tap(actuators.getChildAt(1));
		AppStart.drag(view.getGLView(), 300, 200, 300, 350);

		List<ActuatorData> list = doc().nativeGetActuators().getActuators();
		assertEquals(2, list.size());
		assertTrue(list.get(0).mbIsCircular);
		assertFalse(list.get(1).mbIsCircular);
		// Only the linear actuator's time slots are counted, and it has one slot after the drag.
		assertEquals(1, list.get(1).mTimeSlots.size());
		// Adding actuators brings the play bar up.
		assertEquals(View.VISIBLE, view.getPlayToolBar().getVisibility());
	}

	@Test
	public void kinematicDragKeepsSupportedJointsInPlace() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		SketchEditView view = editor.get().getSketchEditView();
		// left toolbar of Motion: select, kinematic drag, elements, actuators, supports, trash
		tap(((ViewGroup) view.getToolbar().getChildAt(4)).getChildAt(0));
		tap(view.getGLView(), 100, 200);   // a fixed pin at joint 1

		tap(view.getToolbar().getChildAt(1));
		// The kinematic drag tool puts the document in mode 1.
		assertEquals(1, doc().IsKinematicMode());
		AppStart.drag(view.getGLView(), 100, 200, 100, 400);
		AppStart.drag(view.getGLView(), 300, 200, 300, 300);
		// After the drags, the undo file in temp holds the diagram as text, with one joint line
		// each giving id, x and y.
		String diagram = Files.readString(new File(AppStart.docs(), "temp/FBDUndo.afem").toPath());
		// Pinned at (100, 200), joint 1 stays at (1, 4) even though it is dragged to (100, 400).
		// Joint 2, dragged from (300, 200) to (300, 300), ends at (3, 3). Both fit 100 pixels per
		// metre with y growing upward.
		assertTrue(diagram.contains("\njoint 1 1 4\n"));   // the bar lies at 4 m in this view: the pinned joint stays
		assertTrue(diagram.contains("\njoint 2 3 3\n"));
	}

	@Test
	public void playPauseStepAndStopMoveThePlayTime()
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		PlayToolBar bar = editor.get().getSketchEditView().getPlayToolBar();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// On the play bar, child 0 jumps to the start, 1 toggles play and pause, 2 records, 3
		// stops and 4 jumps to the end. Play mode 3 means playing and keeps the screen on.
		tap(bar.getChildAt(1));
		assertEquals(3, commands().GetPlayCmdMode());
		assertTrue(editor.get().getSketchEditView().getKeepScreenOn());
		waitFor(() -> doc().GetCurrentPlayTime() > 0.5);
		tap(bar.getChildAt(1));
		// Pause is mode 1 and lets the screen sleep; the time then holds still through 500 ms of
		// idling.
		assertEquals(1, commands().GetPlayCmdMode());
		assertFalse(editor.get().getSketchEditView().getKeepScreenOn());
		double paused = doc().GetCurrentPlayTime();
		AppStart.idleFor(500);
		assertEquals(paused, doc().GetCurrentPlayTime(), 0);

		tap(bar.getChildAt(4));
		// The Crank runs from 0 to 4 s, so the end is 4.0 and the start is 0.0.
		assertEquals(4.0, doc().GetCurrentPlayTime(), 1e-9);
		tap(bar.getChildAt(0));
		assertEquals(0.0, doc().GetCurrentPlayTime(), 1e-9);
		tap(bar.getChildAt(4));
		// Stopping after a jump to the end sets mode 0 and resets the time to 0.
		tap(bar.getChildAt(3));
		assertEquals(0, commands().GetPlayCmdMode());
		assertEquals(0.0, doc().GetCurrentPlayTime(), 1e-9);
	}

	@Test
	public void recordingWritesAVideoOfTheDocumentAndCancellingDeletesIt()
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		SketchEditView view = editor.get().getSketchEditView();
		PlayToolBar bar = view.getPlayToolBar();

		// Recording plays the whole run and then ends by itself, so the test waits for the mode to
		// drop.
		tap(bar.getChildAt(2));
		assertTrue(commands().GetRecordingMode());
		waitFor(() -> !commands().GetRecordingMode());
		File video = new File(doc().GetActiveVideoPath());
		// The video lands in the videos folder under the documents directory as a non-empty .avi,
		// and the last broadcast carries its file URI.
		assertEquals(new File(AppStart.docs(), "videos"), video.getParentFile());
		assertTrue(video.getName().endsWith(".avi"));
		assertTrue(video.length() > 0);
		assertTrue(doc().IsMovieValid());
		assertEquals(editor.get().getString(R.string.recording_OK), ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(editor.get().getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(video), broadcasts.get(broadcasts.size() - 1).getData());

		// A second recording is cut short. After more than 10 frames the Crank.temp file exists,
		// and tapping the title bar's sixth child cancels the recording.
		tap(bar.getChildAt(2));
		waitFor(() -> PlatformServices.GetInstance().GetGraphics().getCountOfRecordedFrames() > 10);
		assertTrue(new File(AppStart.docs(), "Crank.temp").exists());
		view.getTitlebar().getChildAt(5).performClick();
		AppStart.idle();
		assertFalse(commands().GetRecordingMode());
		// Cancelling deletes the temp file, leaves only the first video in the folder and keeps
		// that video as the active one.
		assertFalse(new File(AppStart.docs(), "Crank.temp").exists());
		assertEquals(editor.get().getString(R.string.recording_Aborted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(AppStart.docs(), "videos").list().length);
		assertEquals(video.getPath(), doc().GetActiveVideoPath());
	}

	@Test
	public void aVideoThatCannotBeMovedToTheVideosFolderIsNoRecording() throws Exception
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		// A plain file named videos takes the folder's place, so the finished video cannot be
		// moved there. The movie is then invalid, the active path is empty and the toast reports
		// an abort.
		assertTrue(new File(AppStart.docs(), "videos").createNewFile());   // a file where the folder goes
		tap(editor.get().getSketchEditView().getPlayToolBar().getChildAt(2));
		waitFor(() -> !commands().GetRecordingMode());
		assertFalse(doc().IsMovieValid());
		assertEquals("", doc().GetActiveVideoPath());
		assertEquals(editor.get().getString(R.string.recording_Aborted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPlaysTheRecordedVideoAndWhenItFailsHandsItToAPlayerOrOffersOne()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = openCrank(gallery);
		SketchEditView view = editor.get().getSketchEditView();
		tap(view.getPlayToolBar().getChildAt(2));
		waitFor(() -> !commands().GetRecordingMode());
		String video = doc().GetActiveVideoPath();
		// The title bar's first child closes the editor. The gallery resume data then names the
		// saved diagram's file, which is used below to find its tile.
		view.getTitlebar().getChildAt(0).performClick();
		waitFor(() -> editor.get().isFinishing());
		String saved = AppManager.getInstance().getGalleryResumeData().getScrolledFile();
		AppStart.back(editor, gallery);

		ActivityController<VideoActivity> player = playFromGallery(gallery, saved);
		VideoView videoView = (VideoView) player.get().findViewById(R.id.videoview);
		assertEquals(video, shadowOf(videoView).getVideoURIString());
		// A dialog shows while the video prepares and closes once onPrepared is called.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no app registered for the video, an error offers a player from the store, and the
		// positive button starts the store query.
		shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AppStart.idle();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.get().getString(R.string.motionvideo_not_playing_title), shadowOf(offer).getTitle().toString());
		AppStart.click(offer, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(player.get().getString(R.string.motionvideo_player_query), store.getDataString());
		// The screen turns while the store opens, and the player must come through the
		// configuration change.
		RuntimeEnvironment.setQualifiers("+land");   // the phone turns while the store opens
		player.configurationChange();
		AppStart.idleFor(100);

		AppStart.back(player, gallery);
		// A player app now resolves view intents for the video path as video/mp4, so the same
		// error hands the video to that app instead of offering the store.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.videoplayer";
		app.activityInfo.name = "com.example.videoplayer.Play";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		Intent handOver = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video), "video/mp4");
		shadowOf(gallery.get().getPackageManager()).addResolveInfoForIntent(handOver, app);
		player = playFromGallery(gallery, saved);
		videoView = (VideoView) player.get().findViewById(R.id.videoview);
		shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Intent handed = shadowOf(player.get()).getNextStartedActivity();
		assertEquals("com.example.videoplayer.Play", handed.getComponent().getClassName());
		assertEquals(video, handed.getDataString());
	}

	@Test
	public void recordingStopsItselfAtTheFrameLimit() throws Exception
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		ActuatorData crank = doc().nativeGetActuators().getActuators().get(0);
		// These calls pick the actuator's time slot at 4 s, move it to 30 s and confirm the edit,
		// so the run lasts far longer than the 0 to 4 s before.
		crank.GetTimeSlotForTime(4, 0.1);
		crank.UpdateTimeSlotTime(30, 0.1);
		crank.ConfirmTimeSlotEdit();

		tap(editor.get().getSketchEditView().getPlayToolBar().getChildAt(2));
		// The wait has two steps: recording must first pass 160 frames and then end by itself,
		// leaving play mode 0.
		waitFor(() -> PlatformServices.GetInstance().GetGraphics().getCountOfRecordedFrames() > 160);
		waitFor(() -> !commands().GetRecordingMode());
		assertEquals(0, commands().GetPlayCmdMode());
		byte[] avi = Files.readAllBytes(new File(doc().GetActiveVideoPath()).toPath());
		// In a standard AVI file, offset 48 holds the main header's total frame count as a
		// little-endian int.
		int frames = ByteBuffer.wrap(avi, 48, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		// The count must fall strictly between 320 and 400.
		assertTrue("frames: " + frames, frames > 320 && frames < 400);
	}

	@Test
	public void graphScreenShowsTheTrajectoryAndInspectsIt()
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		SketchEditView view = editor.get().getSketchEditView();
		// The graph button shows because the Crank traces joint B.
		assertEquals(View.VISIBLE, view.getGraphViewButton().getVisibility());

		view.getGraphViewButton().performClick();
		ActivityController<GraphActivity> graph = AppStart.next(editor);
		assertEquals(graph.get().getString(R.string.tap_to_inspect), ShadowToast.getTextOfLatestToast());
		TextView joint = (TextView) graph.get().findViewById(R.id.graph_joint);
		assertEquals("Joint B", joint.getText().toString());
		ViewGroup frame = (ViewGroup) graph.get().findViewById(android.R.id.content);
		// The content frame's first child holds the FBDGraphView at index 0 and the progress view
		// at index 1.
		View progress = ((ViewGroup) frame.getChildAt(0)).getChildAt(1);
		GraphData data = ((FBDGraphView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getGraphData();
		View line = graph.get().findViewById(R.id.progressLine);   // at time 0, on the start of the graph
		// The progress line starts at the graph's start offset, scaled from bitmap width to view
		// width. For example, an offset of 50 on an 800-wide bitmap in a 400-wide view gives 25,
		// so the line's left edge is 24.
		assertEquals((int) (data.startPtOffsetX * progress.getWidth() / data.bitmapWidth + 0.5), line.getLeft() + 1);
		// Pressing mid-graph shows the inspected time as text starting with t=, and lifting clears
		// it to a single space.
		AppStart.touch(progress, MotionEvent.ACTION_DOWN, progress.getWidth() / 2f, progress.getHeight() / 2f);
		TextView time = (TextView) graph.get().findViewById(R.id.graph_time_inspect);
		assertTrue(time.getText().toString(), time.getText().toString().startsWith("t="));
		AppStart.touch(progress, MotionEvent.ACTION_UP, progress.getWidth() / 2f, progress.getHeight() / 2f);
		assertEquals(" ", time.getText().toString());
	}

	@Test
	public void openInForceEffectExportsTheDiagramOrOffersTheStore() throws Exception
	{
		ActivityController<SketchEditActivity> editor = openCrank(AppStart.launchPastSplash());
		shadowOf(editor.get()).clickMenuItem(R.id.item_export);
		// Export writes lastExport/Crank.afe, whose text has a kind afe line, and starts
		// OpenFileActivity on its path.
		Intent open = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals("com.evrinex.fbd.activities.OpenFileActivity", open.getComponent().getClassName());
		File afe = new File(open.getData().getPath());
		assertEquals(new File(AppStart.docs(), "lastExport/Crank.afe"), afe);
		assertTrue(Files.readString(afe.toPath()).contains("\nkind afe\n"));

		// With activity checks on, the same export starts the gallery instead.
		shadowOf(editor.get().getApplication()).checkActivities(true);
		shadowOf(editor.get()).clickMenuItem(R.id.item_export);
		assertEquals(GalleryActivity.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
		shadowOf(editor.get().getApplication()).checkActivities(false);

		// With the package removed, export asks first, and the positive button opens the store
		// page for that package.
		shadowOf(editor.get().getPackageManager()).removePackage("com.evrinex.fbd.activities");
		shadowOf(editor.get()).clickMenuItem(R.id.item_export);
		AppStart.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals("market://details?id=com.evrinex.fbd.activities", store.getDataString());

		// With checks on and no store app to resolve the market link, the positive button must
		// leave the editor open.
		shadowOf(editor.get().getApplication()).checkActivities(true);   // and no store app on the phone
		shadowOf(editor.get()).clickMenuItem(R.id.item_export);
		AppStart.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(editor.get().isFinishing());
	}
}
