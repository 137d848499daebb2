/*
 * Checks, with the app variant set by the fbd.app property, that switching tooltips on over the
 * diagram editor puts a row of tips under the title bar, and that tapping the first tip opens help
 * on the top toolbar. Control runs from the gallery to the editor, then the Info popup, then the
 * help activity, each screen taken through AppStart from the one that started it.
 */
package com.evrinex.fbd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.FBDTooltipButton;
import com.evrinex.fbd.View.SketchEditView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 44 in ForceEffect Motion: tooltips over the editor.
 * (In ForceEffect they fail: the engine stand-in offers Motion's tools there too.)
 */
@RunWith(RobolectricTestRunner.class)
public class HelpMotionTest
{
	static {
		// The property is set in a static block, so it is in place when the class loads, before
		// the test starts the app.
		System.setProperty("fbd.app", "afem");
	}

	@Test
	public void tooltipsOverTheEditorOpenTheirHelpTopic()
	{
		ActivityController<GalleryActivity> gallery = AppStart.launchPastSplash();
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(gallery);
		SketchEditView view = editor.get().getSketchEditView();
		// The title bar's sixth child opens a popup whose items are found by their string resource
		// ids.
		view.getTitlebar().getChildAt(5).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.string.info_tooltips).performClick();
		AppStart.idle();

		// Robolectric measures no text: the tips have no width, only their places
		List<FBDTooltipButton> tips = new ArrayList<FBDTooltipButton>();
		// Only direct children of the edit view are scanned, so tips nested deeper would not be
		// counted.
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i) instanceof FBDTooltipButton)
				tips.add((FBDTooltipButton) view.getChildAt(i));
		assertTrue(tips.size() > 5);
		// The first tip sits 5 pixels under the title bar: a bar bottom of 60 puts its top at 65.
		assertEquals(view.getTitlebar().getBottom() + 5, tips.get(0).getTop());
		AppStart.tap(tips.get(0));
		ActivityController<HelpActivity> help = AppStart.next(editor);
		ViewGroup content = (ViewGroup) help.get().findViewById(android.R.id.content);
		// The help view is the content frame's last child, and its own last child is the level on
		// top.
		ViewGroup levels = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		TextView title = (TextView) levels.getChildAt(levels.getChildCount() - 1).findViewById(R.id.help_title);
		assertEquals(help.get().getString(R.string.help_thetoptoolbar), title.getText().toString());
	}
}
