/*
 * Shows the app's unit, precision and display preferences, seeded from the native document
 * interop, the app settings and FBDPreference, and writes them back when the activity is
 * destroyed. onCreate inflates the preference screen and calls Initialize, which looks up each
 * control by key and skips any that are absent. Initialize also installs change listeners that
 * only refresh summaries, except on the standard-units list, which swaps the metric or imperial
 * arrays in the length and force lists. SaveSettings reads every control back and sends the values
 * to the native document, the app settings and FBDPreference. It then requests a redraw of the
 * sketch view.
 */
package com.evrinex.fbd.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evrinex.fbd.services.ActivityManager;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

public class PrefActivity extends PreferenceActivity {

	/**
	 * Filled in by Initialize; each stays null if its key is absent from the settings resource.
	 */
	CheckBoxPreference	m_chbToolBar;
	CheckBoxPreference	m_chbLetters;
	CheckBoxPreference	m_chbAnalytics;
	CheckBoxPreference	m_chbWelds;
	CheckBoxPreference  m_chbUnitsVisibility;
	CheckBoxPreference  m_chbTrailingZeroes;
	
	/**
	 * The entries of the length and force lists are replaced at runtime with the metric or
	 * imperial arrays, while the precision lists keep their resource entries.
	 */
	ListPreference		m_lstStandardUnits;
	ListPreference		m_lstLenghtUnits;
	ListPreference		m_lstForceUnits;
	ListPreference		m_lstForcePrecision;
	ListPreference		m_lstLinearPrecision;
	ListPreference		m_lstAngularPrecision;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Registers with both managers before the preference hierarchy is built; onResume repeats
		// the registration and onDestroy ends it.
		AppManager.getInstance().setCurrentActivity(this);
		ActivityManager.getInstance().activityCreated(this);

		// The preferences must be inflated before Initialize, because it finds each one by key
		// with findPreference.
		addPreferencesFromResource(R.layout.settings_ui);
		Initialize();
	}

	/* when the settings pane loads these settings are fetched so the UI can reflect the
	 * current settings for the user. When the settings pane is exited, the new settings are
	 * once again set and the state is saved for resuming operation later.
	 **/
	private void Initialize() {
		//Initialize settings UI and connect change listeners
		m_chbToolBar = (CheckBoxPreference) findPreference("side_toolbar");
		if (m_chbToolBar != null)
			m_chbToolBar.setChecked(PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight());
		
		m_chbLetters = (CheckBoxPreference) findPreference("joint_letters");
		if (m_chbLetters != null)
			m_chbLetters.setChecked(FBDPreference.getInstance().getBoolValue("kJointLabelsEnabled"));
		
		m_chbAnalytics = (CheckBoxPreference) findPreference("analytics");
		if (m_chbAnalytics != null)
			m_chbAnalytics.setChecked(FBDPreference.getInstance().getBoolValue("kFlurryEnabled"));
		
        m_chbWelds = (CheckBoxPreference) findPreference("weldangle");
        if (m_chbWelds != null)
            m_chbWelds.setChecked(FBDPreference.getInstance().getBoolValue("kKeepWeldAngle"));
		
		// Each array serves as both entries and values, so getValue returns the unit name that
		// SaveSettings stores. Index 0 is what a standard change selects: mm and N for metric, in
		// and lb for imperial.
		final String[] metric = { "mm", "cm", "m"};
		final String[] imperial = {"in", "ft"};
		final String[] metric_force = { "N", "kN", "MN"};
		final String[] imperial_force = { "lb"};
		// The standard list also uses one array for entries and values, so the entry's position,
		// not its text, is what tells metric from imperial.
		String[] u_settings = getResources().getStringArray(R.array.appsetting_standard_items);
		
	    // find the units visibility setting control
	    m_chbUnitsVisibility = (CheckBoxPreference) findPreference("visibility");
	    if( m_chbUnitsVisibility != null )
		{
	        // The native call returns an int, and any nonzero value checks the box.
	        m_chbUnitsVisibility.setChecked( AppManager.getInstance().getDocumentInterop().UnitsVisible() != 0 );
		}
	    
	    // find the trailing zeros setting control
	    m_chbTrailingZeroes = (CheckBoxPreference) findPreference("zeroes");
	    if( m_chbTrailingZeroes != null )
		{
	        m_chbTrailingZeroes.setChecked( AppManager.getInstance().getDocumentInterop().GetTrailingZeros() );
		}
	    
		// populate standard (metric/imperial) units
		m_lstStandardUnits = (ListPreference) findPreference("standard_settings");
		if (m_lstStandardUnits != null) {
			m_lstStandardUnits.setEntries(u_settings);
			m_lstStandardUnits.setEntryValues(u_settings);
			// The int from IsImperial is used directly as the entry index of the standard list.
			m_lstStandardUnits.setValueIndex(AppManager.getInstance().getDocumentInterop().IsImperial());
			m_lstStandardUnits.setSummary(m_lstStandardUnits.getValue().toString());
			
			m_lstStandardUnits.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,Object newValue) {
							preference.setSummary(newValue.toString());
							// Index 1 is treated as metric and any other index as imperial, the
							// same split the initial fill below uses; SaveSettings likewise treats
							// index 0 as imperial.
							int idx = m_lstStandardUnits.findIndexOfValue(newValue.toString());
							
							if (idx == 1) {
								m_lstLenghtUnits.setEntries(metric);
								m_lstLenghtUnits.setEntryValues(metric);
								m_lstLenghtUnits.setSummary(metric[0]);
								
								if (m_lstForceUnits != null) {
									m_lstForceUnits.setEntries(metric_force);
									m_lstForceUnits.setEntryValues(metric_force);
									m_lstForceUnits.setSummary(metric_force[0]);
								}
							}
							else {
								m_lstLenghtUnits.setEntries(imperial);
								m_lstLenghtUnits.setEntryValues(imperial);
								m_lstLenghtUnits.setSummary(imperial[0]);
								
								if (m_lstForceUnits != null) {
									m_lstForceUnits.setEntries(imperial_force);
									m_lstForceUnits.setEntryValues(imperial_force);
									m_lstForceUnits.setSummary(imperial_force[0]);
								}
							}
							
							// The new lists select the first item at the moment	
							m_lstLenghtUnits.setValueIndex(0);
							if (m_lstForceUnits!= null)
								m_lstForceUnits.setValueIndex(0);
							
							// Returning true lets the list persist newValue; every listener here
							// accepts the change.
							return true; 
						}
					}
				);  
		}
		
		// populate length unit list
		m_lstLenghtUnits = (ListPreference) findPreference("length_units");
		if (m_lstLenghtUnits != null) {
			
			// The length entries follow the standard list's current value, so the standard list
			// must already be set up above this point.
			int val = m_lstStandardUnits.findIndexOfValue(m_lstStandardUnits.getValue());
			if (val == 1) {
				m_lstLenghtUnits.setEntries(metric);
				m_lstLenghtUnits.setEntryValues(metric);
			}
			else {
				m_lstLenghtUnits.setEntries(imperial);
				m_lstLenghtUnits.setEntryValues(imperial);
			}
			
			String LengthValue = AppManager.getInstance().getDocumentInterop().GetLengthUnit();
			// The native length unit is matched by exact string against the entry values to find
			// the index to select.
			m_lstLenghtUnits.setValueIndex(m_lstLenghtUnits.findIndexOfValue(LengthValue));
			m_lstLenghtUnits.setSummary(m_lstLenghtUnits.getValue().toString());
			
			m_lstLenghtUnits.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							// Only the summary changes here; the chosen unit reaches the native
							// side in SaveSettings.
							preference.setSummary(newValue.toString());
							
							return true; 
						}
					}
				);
		}
		
		// populate force unit list, if available
		m_lstForceUnits = (ListPreference) findPreference("force_units");
		if (m_lstForceUnits != null) {
			
			int val = m_lstStandardUnits.findIndexOfValue(m_lstStandardUnits.getValue());
			if (val == 1) {
				m_lstForceUnits.setEntries(metric_force);
				m_lstForceUnits.setEntryValues(metric_force);	
			}
			else {
				m_lstForceUnits.setEntries(imperial_force);
				m_lstForceUnits.setEntryValues(imperial_force);	
			}
			
			String ForceValue = AppManager.getInstance().getDocumentInterop().GetForceUnit();
			m_lstForceUnits.setValueIndex(m_lstForceUnits.findIndexOfValue(ForceValue));
			m_lstForceUnits.setSummary(m_lstForceUnits.getValue().toString());
			
			m_lstForceUnits.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							preference.setSummary(newValue.toString());
							
							return true; 
						}
					}
				);
		}
		
		// linear precision
		m_lstLinearPrecision = (ListPreference) findPreference("linear_precision");
		if (m_lstLinearPrecision != null) {
			
			// Precision values travel as entry indices. A native value of 2 selects the third
			// entry, and SaveSettings turns it back into 2 with findIndexOfValue.
			int val = AppManager.getInstance().getDocumentInterop().GetPrecisionLinear();
			m_lstLinearPrecision.setValueIndex(val);
			m_lstLinearPrecision.setSummary(m_lstLinearPrecision.getValue().toString());
			
			m_lstLinearPrecision.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							preference.setSummary(newValue.toString());
							
							return true; 
						}
					}
				);
		}
		
		// angular precision
		m_lstAngularPrecision = (ListPreference) findPreference("angular_precision");
		if (m_lstAngularPrecision != null) {
			
			int val = AppManager.getInstance().getDocumentInterop().GetPrecisionAngular();
			m_lstAngularPrecision.setValueIndex(val);
			m_lstAngularPrecision.setSummary(m_lstAngularPrecision.getValue().toString());
			
			m_lstAngularPrecision.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							preference.setSummary(newValue.toString());
							
							return true; 
						}
					}
				);
		}
		
		// force precision
		m_lstForcePrecision = (ListPreference) findPreference("force_precision");
		if (m_lstForcePrecision != null) {
			
			int val = AppManager.getInstance().getDocumentInterop().GetPrecisionMagnitude();
			m_lstForcePrecision.setValueIndex(val);
			m_lstForcePrecision.setSummary(m_lstForcePrecision.getValue().toString());
			
			m_lstForcePrecision.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							preference.setSummary(newValue.toString());
							
							return true; 
						}
					}
				);
		}
	}
	
	/**
	 * Pushes everything to the native document in one call, then to the app settings followed by a
	 * single SaveConfig. Last, it lays out and renders the sketch view so it picks up the new
	 * units and precision.
	 */
	private void SaveSettings()
	{
		// Index 0 of the standard list is saved as imperial, and any other index as metric.
		boolean bImperial = (m_lstStandardUnits.findIndexOfValue(m_lstStandardUnits.getValue()) == 0);
		boolean bUnitsVisible = m_chbUnitsVisibility.isChecked();
		String strLengthUnit = m_lstLenghtUnits.getValue().toString();
		// Defaults apply when the optional controls are missing: an empty force unit and force
		// precision 0.
		String strForceUnit = "";
		if( m_lstForceUnits != null )
			strForceUnit = m_lstForceUnits.getValue().toString();
		
		int iForcePrec = 0;
		if( m_lstForcePrecision != null )
			iForcePrec = m_lstForcePrecision.findIndexOfValue(m_lstForcePrecision.getValue());
		
		int iLinearPrec = m_lstLinearPrecision.findIndexOfValue(m_lstLinearPrecision.getValue());
		int iAngularPrec = m_lstAngularPrecision.findIndexOfValue(m_lstAngularPrecision.getValue());

	    boolean bTrailingZeros = m_chbTrailingZeroes.isChecked();
	    
	    // update the native side
		AppManager.getInstance().getDocumentInterop().SetDocumentSetting(
				bImperial, bUnitsVisible, strLengthUnit, strForceUnit,
				iForcePrec, iLinearPrec, iAngularPrec, bTrailingZeros );
		
		// toolbar on the right?
		boolean bShowOnRight = m_chbToolBar.isChecked();
		PlatformServices.GetInstance().GetAppSettings().setToolbarOnRight(bShowOnRight);
		
		// check if analytics is enabled/disabled
		boolean bFlurryEnabled = m_chbAnalytics.isChecked();
		// The analytics-off event is logged only when the box is unchecked, and before the
		// disabled flag is stored.
		if (!bFlurryEnabled)
			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("FlurryOff");		
		
		FBDPreference.getInstance().setBoolValue("kFlurryEnabled", bFlurryEnabled);

		if (m_chbLetters != null)
			FBDPreference.getInstance().setBoolValue("kJointLabelsEnabled", m_chbLetters.isChecked());
		
        FBDPreference.getInstance().setBoolValue("kKeepWeldAngle", m_chbWelds.isChecked());
        
        // store settings in App Configuration Manager and update UI
		PlatformServices.GetInstance().GetAppSettings().setImperialSelected(bImperial);
		PlatformServices.GetInstance().GetAppSettings().setLengthTypeSelected(strLengthUnit);
		PlatformServices.GetInstance().GetAppSettings().setForceTypeSelected(strForceUnit);
		PlatformServices.GetInstance().GetAppSettings().setShowUnitSelected(bUnitsVisible);
		PlatformServices.GetInstance().GetAppSettings().setForcePrecision(iForcePrec);
		PlatformServices.GetInstance().GetAppSettings().setLinearPrecision(iLinearPrec);
		PlatformServices.GetInstance().GetAppSettings().setAngularPrecision(iAngularPrec);
		// SaveConfig comes after every setter, so one write carries all the values.
		PlatformServices.GetInstance().GetAppSettings().SaveConfig();

		AppManager.getInstance().getSketchEditView().requestLayout();
		AppManager.getInstance().requestRender();
	}

	/**
	 * Nothing is saved on pause; settings are written only in onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Settings are written before the base class teardown and before ActivityManager is told
		// the activity is gone.
		SaveSettings();
		
		super.onDestroy();
		ActivityManager.getInstance().activityDestroyed(this);
	}

 
    @Override
    protected void onResume() {
     	super.onResume();       
		// Registering again on resume makes this screen current after returning from another
		// activity that called setCurrentActivity.
		AppManager.getInstance().setCurrentActivity(this);
		ActivityManager.getInstance().activityResumed(this);
    }
}
