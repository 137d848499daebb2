/*
 * Robolectric test of the settings screen opened from the editor's menu. Values picked on the
 * screen take effect on the document, the app settings and the preferences store when the screen
 * closes, and they are shown again when it reopens. The toolbar side also holds for a diagram
 * opened after a new launch. pick stands in for the user's tap, so a change listener can still
 * refuse a value.
 */
package com.evrinex.fbd.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Gallery;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 33: the diagram's and the app's settings, saved when the settings screen closes and read back when it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** What the screen does when the user picks a value. */
	private static void pick(Preference preference, Object value)
	{
		// As on the platform, the change listener is asked first; if it returns false the value is
		// not stored. Only list and check-box preferences are handled; any other kind fails the
		// cast.
		Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
		if (listener != null && !listener.onPreferenceChange(preference, value))
			return;
		if (preference instanceof ListPreference)
			((ListPreference) preference).setValue((String) value);
		else
			((CheckBoxPreference) preference).setChecked((Boolean) value);
	}

	/**
	 * Clicks the settings item of the editor's menu; the next started activity is the settings
	 * screen.
	 */
	private static ActivityController<PrefActivity> openSettings(ActivityController<SketchEditActivity> editor)
	{
		shadowOf(editor.get()).clickMenuItem(R.id.item_settings);
		return AppStart.next(editor);
	}

	@Test
	public void settingsAreSavedWhenTheScreenClosesAndReadBack()
	{
		ActivityController<SketchEditActivity> editor = AppStart.newDiagramWithABar(AppStart.launchPastSplash());
		ActivityController<PrefActivity> settings = openSettings(editor);
		PrefActivity screen = settings.get();
		ListPreference standard = (ListPreference) screen.findPreference("standard_settings");
		// With two standards, 1 minus the current index picks the other one: index 0 gives 1,
		// index 1 gives 0.
		int other = 1 - standard.findIndexOfValue(standard.getValue());
		boolean zeros = ((CheckBoxPreference) screen.findPreference("zeroes")).isChecked();
		boolean right = ((CheckBoxPreference) screen.findPreference("side_toolbar")).isChecked();

		// Picking a standard refills the length unit list, so that list is read only after this
		// pick.
		pick(standard, standard.getEntryValues()[other].toString());
		ListPreference length = (ListPreference) screen.findPreference("length_units");
		String[] lengths = other == 0 ? new String[] {"in", "ft"} : new String[] {"mm", "cm", "m"};
		assertArrayEquals("the unit lists follow the standard", lengths, length.getEntryValues());
		pick(length, lengths[1]);
		pick(screen.findPreference("linear_precision"), "0.000");
		pick(screen.findPreference("zeroes"), !zeros);
		pick(screen.findPreference("side_toolbar"), !right);
		pick(screen.findPreference("joint_letters"), true);
		pick(screen.findPreference("analytics"), false);
		pick(screen.findPreference("weldangle"), true);
		// Closing the screen is what saves; until then the document keeps its old values.
		AppStart.back(settings, editor);

		DocumentInterop doc = AppManager.getInstance().getDocumentInterop();
		assertEquals(other, doc.IsImperial());
		assertEquals(lengths[1], doc.GetLengthUnit());
		// A precision of "0.000" is read back as 3 decimals.
		assertEquals(3, doc.GetPrecisionLinear());
		assertEquals(!zeros, doc.GetTrailingZeros());
		assertEquals(!right, PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight());
		assertTrue(FBDPreference.getInstance().getBoolValue("kJointLabelsEnabled"));
		assertFalse(FBDPreference.getInstance().getBoolValue("kFlurryEnabled"));
		assertTrue(FBDPreference.getInstance().getBoolValue("kKeepWeldAngle"));

		screen = openSettings(editor).get();
		assertEquals(standard.getEntryValues()[other], ((ListPreference) screen.findPreference("standard_settings")).getValue());
		assertEquals(lengths[1], ((ListPreference) screen.findPreference("length_units")).getValue());
		assertEquals("0.000", ((ListPreference) screen.findPreference("linear_precision")).getValue());
		assertEquals(!right, ((CheckBoxPreference) screen.findPreference("side_toolbar")).isChecked());

		// After a new launch, a tap on the first tile opens a diagram, and the editor started from
		// it must place its toolbar on the chosen side.
		ActivityController<GalleryActivity> gallery = AppStart.launch();   // started again, a diagram opens with the toolbar where it was set
		((Gallery) gallery.get().getGalleryView().findViewById(R.id.gallery1)).performItemClick(null, 0, 0);
		AppStart.waitFor(() -> shadowOf(gallery.get()).peekNextStartedActivity() != null);
		SketchEditView view = AppStart.<SketchEditActivity>next(gallery).get().getSketchEditView();
		// A toolbar on the right starts past the left edge, so a left position above 0 means
		// right.
		assertEquals(!right, view.getToolbar().getLeft() > 0);
	}
}
