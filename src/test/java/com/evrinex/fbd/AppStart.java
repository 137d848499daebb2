package com.evrinex.fbd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.activities.FBDApplication;
import com.evrinex.fbd.activities.GalleryActivity;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.core.FBDRecovery;
import com.evrinex.fbd.core.SketchEditHandler;
import com.evrinex.fbd.services.ActivityManager;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.FileServices;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

import java.io.File;
import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as the launcher does (FBDApplication, then GalleryActivity),
 * lets the splash screen run its course and prints what the gallery shows.
 * Run: mvn -q test -Dtest=AppStart
 * The job tests start the app through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	/** Starts the app from the launcher. */
	public static ActivityController<GalleryActivity> launch()
	{
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Starts the app in a new process, as the system does for the launcher or a VIEW intent. */
	public static ActivityController<GalleryActivity> launch(Intent intent)
	{
		// Without this, singletons from an earlier launch in this JVM would survive into the new
		// start.
		newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() runs create, start and resume; idle() then runs what they posted to the main
		// looper.
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
		idle();
		return gallery;
	}

	/**
	 * The app keeps its state in singletons: a new process starts without them.
	 * The engine library stays loaded, as it does in the one JVM of a test class.
	 */
	public static void newProcess()
	{
		try {
			// Each field must be static, non-final and of a reference type, since it is set to
			// null. A renamed field fails the test through the AssertionError below.
			clear(AppManager.class, "singleton", "mbIsTablet");
			clear(PlatformServices.class, "m_Instance");
			clear(ActivityManager.class, "self");
			clear(FBDApplication.class, "MainActivity");
			clear(FBDHelp.class, "m_help", "m_helpView", "m_layout");
			clear(FBDRecovery.class, "m_instance");
			clear(FBDPreference.class, "m_instance");
			clear(SketchEditHandler.class, "mHandler");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void clear(Class<?> cls, String... fields) throws ReflectiveOperationException
	{
		for (String name : fields) {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Opens the screen that the given one started last, as the system would:
	 * the given screen goes to the background.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from)
	{
		// Takes the newest started intent off the queue. Its component must name the class, as
		// Class.forName needs it.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		// Paused and stopped before the new screen is built, as the system does.
		from.pause().stop();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Closes a finished screen; the one below it comes back. */
	public static void back(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> below)
	{
		finished.pause().stop().destroy();
		// restart() then resume(), as for a screen coming back from the background.
		below.restart().resume();
		idle();
	}

	/** The documents folder of the app. */
	public static File docs()
	{
		return new File(PlatformServices.GetInstance().GetFiles().getApplicationDirPath());
	}

	/** Lets background tasks and the main thread run until the condition holds. */
	public static void waitFor(BooleanSupplier condition)
	{
		// A real-time limit of 10 s. Each round runs the main looper and checks, then sleeps 10 ms
		// so background threads can move on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Sends a touch to a view as the screen does. */
	public static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal for every event, moves and ups included.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch, so views must not keep the event.
		event.recycle();
	}

	/** A tap; time then passes, so that the next tap is not a double tap. */
	public static void tap(View view, float x, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// Advances the looper clock by 400 ms, more than the default double-tap timeout.
		idleFor(400);
	}

	public static void tap(View view)
	{
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A one finger drag from (x1, y1) to (x2, y2). */
	public static void drag(View view, float x1, float y1, float x2, float y2)
	{
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		// One move at the midpoint: 100,200 to 300,200 passes 200,200.
		touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
		idleFor(400);
	}

	/** From the gallery: a new diagram in the editor, with one bar drawn with the component tool. */
	public static ActivityController<SketchEditActivity> newDiagramWithABar(ActivityController<GalleryActivity> gallery)
	{
		gallery.get().findViewById(R.id.imageViewAddDocument).performClick();
		ActivityController<SketchEditActivity> editor = next(gallery);
		SketchEditView view = editor.get().getSketchEditView();
		// the toolbar: select, (Motion: kinematic drag,) elements, ...
		ViewGroup elements = (ViewGroup) view.getToolbar().getChildAt(PlatformServices.GetInstance().IsForceEffectApp() ? 1 : 2);
		tap(elements.getChildAt(0));
		drag(view.getGLView(), 100, 200, 300, 200);
		return editor;
	}

	/** Presses a button of a dialog. */
	public static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		idle();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * First start: the splash screen copies the samples, then the gallery comes back.
	 * The getting-started help that the splash started is not opened.
	 */
	public static ActivityController<GalleryActivity> launchPastSplash()
	{
		ActivityController<GalleryActivity> gallery = launch();
		// The gallery's first start opens the splash screen; 4 s of looper time let it finish.
		ActivityController<Activity> splash = next(gallery);
		idleFor(4000);
		// Drops the help screen the splash started, so a later next() does not pick it up.
		shadowOf(splash.get()).clearNextStartedActivities();
		back(splash, gallery);
		return gallery;
	}

	public static String describe(GalleryView view)
	{
		Gallery gallery = (Gallery) view.findViewById(R.id.gallery1);
		GalleryView.BlueprintAdapter tiles = (GalleryView.BlueprintAdapter) gallery.getAdapter();
		FileServices files = PlatformServices.GetInstance().GetFiles();
		StringBuilder text = new StringBuilder("Gallery of " + files.getApplicationDirPath() + "\n");
		for (int i = 0; i < tiles.getCount(); i++) {
			String path = tiles.getFileName(i);
			// "> " marks the selected tile; the last blueprint is the new-document tile.
			text.append(i == gallery.getSelectedItemPosition() ? "> " : "  ");
			if (tiles.IsLastBlueprint(i))
				text.append(view.getResources().getString(R.string.gallery_newdocument));
			else
				text.append(new File(path).getName()).append(files.IsSampleDocument(path) ? " (sample)" : "");
			text.append('\n');
		}
		return text.toString();
	}

	@Test
	public void showsTheGallery()
	{
		ActivityController<GalleryActivity> gallery = launchPastSplash();
		System.out.println(describe(gallery.get().getGalleryView()));
	}
}
