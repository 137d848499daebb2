/*
 * Robolectric tests of three start-up and gallery behaviours: the usage-statistics notice on a
 * later start, a promotion popup shown when the gallery comes back from the editor, and how
 * analytics events are recorded or sent. The helpers drive the gallery through lifecycle steps,
 * such as a fresh start past the splash or a return from the editor. The tests then inspect what
 * Robolectric's shadows caught: the latest alert dialog, the latest popup window, started intents
 * and log lines. State passes between test and app through the FBDPreference singleton, so a
 * helper that sets counters must do so before the lifecycle step that reads them.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.PopupWindow;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.PromotionDialogView;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2, 46 and 47: the analytics notice, the ForceEffect Motion promotion and the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest
{
	/**
	 * The same singleton store the activities read, so values written here are seen on the next
	 * resume or start.
	 */
	private static FBDPreference prefs()
	{
		return FBDPreference.getInstance();
	}

	/** The user leaves the app and starts it again, in a new process. */
	private static ActivityController<GalleryActivity> startAgain(ActivityController<GalleryActivity> running)
	{
		// The old gallery runs through pause, stop and destroy before the new launch, so each call
		// counts as one more app start; a launch followed by two of these calls leaves the start
		// counter at 3.
		running.pause().stop().destroy();
		return AppStart.launchPastSplash();
	}

	/** The promotion, if it shows. */
	private static PopupWindow promotion()
	{
		// Only the latest popup is looked at; another kind of popup, or a promotion already
		// dismissed, yields null.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup instanceof PromotionDialogView && popup.isShowing() ? popup : null;
	}

	/** The gallery comes back from the editor, with the promotion's counters as given. */
	private static PopupWindow backFromTheEditor(ActivityController<GalleryActivity> gallery, int hoursAgo, int newDiagrams)
	{
		// The stored time is in whole hours since the epoch (milliseconds divided by 3600000), so
		// subtracting hoursAgo dates the last promotion that many hours back; 47 hours with 2 new
		// diagrams shows nothing, while 47 with 3 or 48 with 0 shows it.
		prefs().setIntValue("kAppPromotionTime", (int) (System.currentTimeMillis() / 3600000L) - hoursAgo);
		prefs().setIntValue("kAppPromotionCounterDiagrams", newDiagrams);
		// The flag marks the coming resume as a return from the editor; the restart and resume
		// replay that return, and idle lets posted work run before the popup is checked.
		prefs().setBoolValue("kFromSketchEdit", true);
		gallery.pause().stop().restart().resume();
		AppStart.idle();
		return promotion();
	}

	/** A new diagram drawn in the editor, then back in the gallery: the promotion, if it shows. */
	private static PopupWindow newDiagram(ActivityController<GalleryActivity> gallery)
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		// The first title-bar button leaves the editor; the wait holds until the editor is
		// finishing, and back then resumes the gallery from it.
		editor.get().getSketchEditView().getTitlebar().getChildAt(0).performClick();
		waitFor(() -> editor.get().isFinishing());
		AppStart.back(editor, gallery);
		return promotion();
	}

	/** The events that reached Flurry. */
	private static List<String> sent()
	{
		List<String> events = new ArrayList<String>();
		// Only lines under the FBDLOG tag with the send prefix count; substring(21) drops that
		// 21-character prefix, leaving the event name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FBDLOG"))
			if (item.msg.startsWith("FlurryAgent.logEvent "))
				events.add(item.msg.substring(21));
		return events;
	}

	/**
	 * The first start leaves analytics off; the second shows the notice, and its neutral button
	 * closes it and turns analytics on.
	 */
	@Test
	public void theSecondStartTellsAboutUsageStatistics()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		assertFalse(prefs().getBoolValue("kFlurryEnabled"));

		gallery = startAgain(gallery);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.get().getString(R.string.flurry_alert_title), shadowOf(notice).getTitle());
		assertEquals(gallery.get().getString(R.string.flurry_alert_content), shadowOf(notice).getMessage());
		AppStart.click(notice, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(notice.isShowing());
		assertTrue(prefs().getBoolValue("kFlurryEnabled"));
	}

	@Test
	public void onlyTheSecondStartHasTheNoticeAndTheChoiceStays()
	{
		// After the second start the choice is set to off and the dialog record cleared, so a
		// third start must show no dialog at all and keep the off choice.
		ActivityController<GalleryActivity> gallery = startAgain(AppStart.launchPastSplash());
		prefs().setBoolValue("kFlurryEnabled", false);
		ShadowAlertDialog.reset();

		startAgain(gallery);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prefs().getBoolValue("kFlurryEnabled"));
		assertEquals(3, prefs().getIntValue("kAppStartCounter", 0));
	}

	/**
	 * On the first start one new diagram is enough: the popup shows and the diagram counter goes
	 * back to 0; Download closes it and starts a store view intent for the promoted package.
	 */
	@Test
	public void aNewDiagramBringsThePromotionAndDownloadOpensTheStore()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		PopupWindow promotion = newDiagram(gallery);
		assertTrue(promotion != null);
		assertEquals(0, prefs().getIntValue("kAppPromotionCounterDiagrams", -1));
		promotion.getContentView().findViewById(R.id.pro_download).performClick();
		assertFalse(promotion.isShowing());
		Intent store = shadowOf(gallery.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.evrinex.forceeffectmotion", store.getDataString());
	}

	@Test
	public void thePromotionWaitsForThreeNewDiagramsOr48HoursAndNeverStopsIt()
	{
		ActivityController<GalleryActivity> gallery = startAgain(AppStart.launchPastSplash());
		// 2 diagrams in 47 hours is below both limits and 3 diagrams reaches one; after No the
		// counter restarts at 0, and 48 hours alone brings the popup back.
		assertNull(backFromTheEditor(gallery, 47, 2));
		PopupWindow promotion = backFromTheEditor(gallery, 47, 3);
		promotion.getContentView().findViewById(R.id.pro_no).performClick();
		assertFalse(promotion.isShowing());
		assertEquals(0, prefs().getIntValue("kAppPromotionCounterDiagrams", -1));

		promotion = backFromTheEditor(gallery, 48, 0);
		// Never is ticked and No closes the popup; after that the disable flag is set and even 100
		// hours with 5 diagrams shows nothing.
		promotion.getContentView().findViewById(R.id.pro_never).performClick();
		promotion.getContentView().findViewById(R.id.pro_no).performClick();
		assertTrue(prefs().getBoolValue("kDisableAppPromotion"));
		assertNull(backFromTheEditor(gallery, 100, 5));

		// With the flag cleared again, the promoted package being installed is by itself enough to
		// keep the popup away.
		prefs().setBoolValue("kDisableAppPromotion", false);
		PackageInfo motion = new PackageInfo();
		motion.packageName = "com.evrinex.forceeffectmotion";
		motion.versionName = "1.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(motion);
		assertNull(backFromTheEditor(gallery, 100, 5));
	}

	/**
	 * A Never given on the very first start still stops the popup for the next new diagram.
	 */
	@Test
	public void neverHoldsFromTheFirstStartOn()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		PopupWindow promotion = newDiagram(gallery);
		promotion.getContentView().findViewById(R.id.pro_never).performClick();
		promotion.getContentView().findViewById(R.id.pro_no).performClick();
		assertNull(newDiagram(gallery));
		assertTrue(prefs().getBoolValue("kDisableAppPromotion"));
	}

	/**
	 * On the first start analytics is off: the restore action is kept in the recent-command list,
	 * yet no event line is logged as sent.
	 */
	@Test
	public void eventsAreKeptAndNotSentUntilAnalyticsIsOn()
	{
		GalleryActivity gallery = AppStart.launchPastSplash().get();
		gallery.findViewById(R.id.imageViewInfo).performClick();
		shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.string.info_restore).performClick();

		assertTrue(prefs().getStringValue("kFlurryLastCmds").startsWith("OnRestoreSamples.Rewrite,Restore Samples,"));
		assertEquals(0, sent().size());
	}

	@Test
	public void withAnalyticsOnEventsAreSentButNotTheEditorsMoves()
	{
		// The second start sends the gallery's resume event and opens an analytics session.
		startAgain(AppStart.launchPastSplash());
		assertTrue(sent().contains("ResumeGalleryActivity"));
		assertTrue(ShadowLog.getLogsForTag("FBDLOG").stream().anyMatch(
				item -> item.msg.equals("FlurryAgent.onStartSession <FORCEEFFECT_FLURRY_API_KEY>")));

		// The log is cleared so only the three events below are counted; the editor commands
		// MoveJointCmd and IdleCmd join the recent-command list, newest first, but only
		// ExportDiagram is sent.
		ShadowLog.clear();
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ExportDiagram");
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("MoveJointCmd");
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("IdleCmd");
		assertEquals(List.of("ExportDiagram"), sent());
		assertTrue(prefs().getStringValue("kFlurryLastCmds").startsWith("IdleCmd,MoveJointCmd,ExportDiagram"));
	}
}
