/*
 * Robolectric tests of the diagram report: the report button in the editor's title bar opens a
 * screen whose web view loads an HTML file written to the documents folder. The screen's export
 * menu hands that file to an email app through an intermediate sharing screen. The report helper
 * performs the click and waits for the page to load, so the tests read the file only once it has
 * been written.
 */
package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrinex.fbd.AppStart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 36 and 37: the report of the diagram, shown and sent by email. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest
{
	// title bar: gallery, new, undo, redo, report, info
	private static final int REPORT = 4;

	/**
	 * Clicks the title-bar child at REPORT, takes the activity the editor started, and waits until
	 * the web view has been given a URL.
	 */
	private static ActivityController<ReportActivity> report(ActivityController<SketchEditActivity> editor)
	{
		editor.get().getSketchEditView().getTitlebar().getChildAt(REPORT).performClick();
		ActivityController<ReportActivity> report = AppStart.next(editor);
		WebView page = (WebView) report.get().findViewById(R.id.report_webview);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		return report;
	}

	@Test
	public void theReportListsTheDiagramInItsUnits() throws Exception
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ActivityController<ReportActivity> report = report(editor);
		File html = new File(docs(), "R/Report.html");
		WebView page = (WebView) report.get().findViewById(R.id.report_webview);
		assertEquals("file://" + html.getPath(), shadowOf(page).getLastLoadedUrl());
		String text = Files.readString(html.toPath());
		assertTrue(text.contains("<tr><td>AB</td><td>2</td><td>0</td></tr>"));   // trailing zeros are not shown by default
		// A new diagram with one bar: its row in the written file and the degrees of freedom line
		// are checked as text.
		assertTrue(text.contains("Degrees of freedom: 3"));
	}

	@Test
	public void exportSendsTheReportByEmail()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ActivityController<ReportActivity> report = report(editor);
		report.get().findViewById(R.id.report_export).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.string.export_send).performClick();
		// The sharing screen wraps the email intent in a chooser and finishes once it has started
		// it.
		ActivityController<SocialActivity> social = AppStart.next(report);

		Intent chooser = shadowOf(social.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals(report.get().getString(R.string.report), email.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The report file is the one and only attachment.
		assertEquals(Arrays.asList(Uri.fromFile(new File(docs(), "R/Report.html"))), files);
		assertTrue(social.get().isFinishing());
	}
}
