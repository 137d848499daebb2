/*
 * Drives the help, tutorial and about screens from the gallery's Info popup and checks titles,
 * loaded pages, started intents and dialogs. Private helpers find the help level on top as the
 * last child of the FBDHelpView, read its title and tap list rows by title, so each test reads as
 * a walk through the menus. Network state is faked per call through the shadow
 * ConnectivityManager. Link handling is checked by calling the page's WebViewClient directly and
 * reading the next started intent.
 */
package com.evrinex.fbd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.FBDHelpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 44 and 45: help pages, getting started, online tutorials (tooltips: HelpMotionTest), and the about screen's links. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest
{
	/** Picks an item of the gallery's Info popup; the screen it opens. */
	private static <T extends Activity> ActivityController<T> info(ActivityController<GalleryActivity> gallery, int item)
	{
		// The gallery's info icon opens a popup whose items carry their string resource ids as
		// view ids; AppStart.next then takes the activity the clicked item started from the
		// gallery.
		gallery.get().findViewById(R.id.imageViewInfo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return AppStart.next(gallery);
	}

	/** The help level on top: its title bar and its list or page. */
	private static View level(HelpActivity help)
	{
		// Only the first FBDHelpView among the content frame's children counts, and its last child
		// is taken as the level on top.
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof FBDHelpView) {
				ViewGroup view = (ViewGroup) content.getChildAt(i);
				return view.getChildAt(view.getChildCount() - 1);
			}
		// A missing help view throws an AssertionError, so the test fails here instead of going on
		// with null.
		throw new AssertionError("no help view");
	}

	private static String title(HelpActivity help)
	{
		return ((TextView) level(help).findViewById(R.id.help_title)).getText().toString();
	}

	private static View shown(HelpActivity help)
	{
		// The top level's HelpListView holds either a ListView of topics or a WebView page; its
		// last child is what shows, and callers cast it to the kind they expect.
		ViewGroup menu = (ViewGroup) level(help).findViewById(R.id.HelpListView);
		return menu.getChildAt(menu.getChildCount() - 1);
	}

	/** Taps the list item with the given title. */
	private static void open(HelpActivity help, int item)
	{
		// Rows are built fresh from the adapter with no convert view, so a row is found even when
		// it is off screen. The click goes to the built row's own listener, and idling lets the
		// new level settle before the caller reads it.
		ListView list = (ListView) shown(help);
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			View view = items.getView(i, null, list);
			if (((TextView) view.findViewById(R.id.ItemTitle)).getText().toString().equals(help.getString(item))) {
				view.performClick();
				AppStart.idle();
				return;
			}
		}
		// This is reached only when no row's ItemTitle equals the string, for example a topic that
		// is not in the current level.
		fail("no item " + help.getString(item));
	}

	private static void network(int type, String name)
	{
		// A null name clears the active network, so the app sees no connection whatever the type;
		// a name gives a connected network of that type.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (name != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			// The type name goes into the field by reflection, because the factory above takes no
			// name.
			ReflectionHelpers.setField(info, "mTypeName", name);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void helpShowsTheContentsAndItsPages() throws Exception
	{
		ActivityController<HelpActivity> help = info(AppStart.launchPastSplash(), R.string.info_help);
		assertEquals(help.get().getString(R.string.help_helpcontents), title(help.get()));

		open(help.get(), R.string.help_gettingstarted);
		assertEquals(help.get().getString(R.string.help_gettingstarted), title(help.get()));
		String page = shadowOf((WebView) shown(help.get())).getLastLoadedUrl();
		assertEquals("file:///android_asset/Help/getting_started.html", page);
		// Opening the asset shows that the page file ships in the assets. The stream is closed at
		// once, and a missing file throws and fails the test.
		help.get().getAssets().open("Help/getting_started.html").close();

		// help_end steps back one level, here from the page to the contents.
		level(help.get()).findViewById(R.id.help_end).performClick();
		assertEquals(help.get().getString(R.string.help_helpcontents), title(help.get()));
		// Set length lies one level down, inside the context menu list, so both rows are opened in
		// turn.
		open(help.get(), R.string.help_contextmenu);
		open(help.get(), R.string.help_setlength);
		assertEquals(help.get().getString(R.string.help_setlength), title(help.get()));
		assertEquals("file:///android_asset/Help/bar_length.html", shadowOf((WebView) shown(help.get())).getLastLoadedUrl());
		// bt_home leaves help altogether by finishing the activity, instead of stepping back a
		// level.
		level(help.get()).findViewById(R.id.bt_home).performClick();
		assertTrue(help.get().isFinishing());
	}

	@Test
	public void aStoreLinkInAHelpPageOpensTheStoreApp()
	{
		ActivityController<HelpActivity> help = info(AppStart.launchPastSplash(), R.string.info_help);
		open(help.get(), R.string.help_generaltips);
		WebView page = (WebView) shown(help.get());
		// A store link over https is rewritten to the market scheme with the same query,
		// id=com.example.app, and handed to another app.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=com.example.app");
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.app", store.getDataString());

		// A local asset link is not handed off; the page loads it itself.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/Help/dof.html");
		assertEquals("file:///android_asset/Help/dof.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void gettingStartedLetsGoOnlyFromTheLastSlideThenShowsTheTutorials()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launch();
		ActivityController<SplashActivity> splash = AppStart.next(gallery);
		// The clock moves 4000 ms past the splash, after which the splash has started the help
		// screen with the getting started slides.
		AppStart.idleFor(4000);
		ActivityController<HelpActivity> help = AppStart.next(splash);
		Gallery slides = (Gallery) help.get().findViewById(R.id.gs_gallery);
		View done = help.get().findViewById(R.id.gs_btdone);
		assertEquals(7, slides.getAdapter().getCount());

		// Back is ignored on the slides, so the screen stays open until the done button is used.
		help.get().onBackPressed();
		assertFalse(help.get().isFinishing());
		// Selections run from slide 1 to slide 6, the last of 7. Done stays hidden before each
		// selection and shows only after slide 6.
		for (int i = 1; i < 7; i++) {
			assertEquals(View.INVISIBLE, done.getVisibility());
			slides.setSelection(i);
			AppStart.idle();
		}
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		assertTrue(help.get().isFinishing());
		// Finishing the slides starts a second help screen on the online tutorials list.
		ActivityController<HelpActivity> tutorials = AppStart.next(help);
		assertEquals(help.get().getString(R.string.help_onlinetutorials), title(tutorials.get()));
	}

	@Test
	public void aTutorialPlaysOnWiFiAsksOnMobileDataAndNeedsANetwork()
	{
		ActivityController<HelpActivity> help = info(AppStart.launchPastSplash(), R.string.info_tutorials);
		assertEquals(help.get().getString(R.string.help_onlinetutorials), title(help.get()));
		// Earlier starts are cleared so that the null checks below see only what the tutorial taps
		// start.
		shadowOf(help.get()).clearNextStartedActivities();

		// The type is WiFi but the name is null, so there is no active network: the app shows
		// nt_none, and its positive button starts nothing.
		network(ConnectivityManager.TYPE_WIFI, null);
		open(help.get(), R.string.help_onlinefbd);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(help.get().getString(R.string.nt_none), shadowOf(none).getMessage());
		AppStart.click(none, DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, shadowOf(help.get()).getNextStartedActivity());

		// On mobile data the app asks first: the negative button starts nothing, and the positive
		// one starts VideoActivity with the tutorial's address in EXTRA_URI.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		open(help.get(), R.string.help_onlinefbd);
		AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(help.get().getString(R.string.nt_3g), shadowOf(mobile).getMessage());
		AppStart.click(mobile, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, shadowOf(help.get()).getNextStartedActivity());
		open(help.get(), R.string.help_onlinefbd);
		AppStart.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent video = shadowOf(help.get()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.vendor.example/forceeffect_FBD_android", video.getStringExtra(VideoActivity.EXTRA_URI));

		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// The reset keeps the dialog from the mobile case from being read as a new one. On WiFi no
		// dialog appears and the video starts at once.
		ShadowAlertDialog.reset();
		open(help.get(), R.string.help_onlinewhyandwhen);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		video = shadowOf(help.get()).getNextStartedActivity();
		assertEquals("http://www.vendor.example/forceeffect_whyandwhen_android", video.getStringExtra(VideoActivity.EXTRA_URI));
	}

	@Test
	public void aboutLinksOpenTheVendorsPagesAndTheStore()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<AboutActivity> about = info(gallery, R.string.info_about);
		// Each button pairs with the link at the same index, and each is checked as a view intent.
		int[] buttons = { R.id.about_btnautodesk, R.id.about_btnApps, R.id.about_btnforceeffect, R.id.about_btntwitter, R.id.about_btnfacebook };
		String[] links = { "http://www.vendor.example", "market://developer?id=Example+Vendor", "http://www.facebook.com/ExampleVendorApp",
				"http://twitter.com/#!/ExampleVendorSim", "http://www.facebook.com/ExampleVendorApp" };
		for (int i = 0; i < buttons.length; i++) {
			about.get().findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(about.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i], intent.getDataString());
		}
	}

	@Test
	public void withoutAStoreAppTheVendorsAppsOpenInTheBrowser()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		gallery.get().findViewById(R.id.imageViewInfo).performClick();
		// The support item starts a view intent from the gallery itself, with no screen in
		// between.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.string.info_support).performClick();
		assertEquals("http://support.app.example/feedback", shadowOf(gallery.get()).getNextStartedActivity().getDataString());

		ActivityController<AboutActivity> about = info(gallery, R.string.info_about);
		// Only this https developer page gets a handler, a browser. With activity checks on, an
		// intent that nothing resolves cannot start, so the market link fails and the app must
		// fall back to the web address.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Vendor"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(about.get().getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.get().findViewById(R.id.about_btnApps).performClick();
		assertEquals(web.getDataString(), shadowOf(about.get()).getNextStartedActivity().getDataString());
	}
}
