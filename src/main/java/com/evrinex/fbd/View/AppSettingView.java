/*
 * Shows a focusable popup with two tabs, one for document unit settings and one for application
 * preferences. The constructor inflates the layout and builds both tabs, then fills their widgets
 * from the document interop object, the app settings and FBDPreference. Picking a standard
 * rebuilds the length and force unit lists through Refreshunits, and picking a length or force
 * unit recomputes the moment label. OK writes the widget values back to the document, app settings
 * and preferences, saves, dismisses and asks the sketch to relayout and rerender, while Cancel
 * only dismisses.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

/**
 * The popup keeps its widgets in fields so that the OK listener can read them after both tabs have
 * been built.
 */
public class AppSettingView extends PopupWindow {
	private Context context = null;
	private Spinner mStandardCmb = null;
	private Spinner mLenghtCmb = null;
	private Spinner mForceCmb = null;
	private CheckBox mUnitVisibleCheck = null;
	/**
	 * Holds the popup itself, because inside the anonymous listeners `this` is the listener and
	 * not the popup.
	 */
	private PopupWindow mPopThis = null;
	private TextView mMomentUnits = null;
	private TabHost mTabHost = null;
	private CheckBox mAppShowToolbarOnRight = null;
	private CheckBox mAppEnableFlurry = null;
	private CheckBox mAppEnableDisplayJointLabels = null;
	private CheckBox mKeepWeldAngle = null;

	private Spinner mForcePrecCmb = null;
	private Spinner mLinearPrecCmb = null;
	private Spinner mAngularPrecCmb = null;
	private CheckBox mTrailingZeros = null;

	/**
	 * These two adapters are cleared and refilled by Refreshunits each time the standard changes,
	 * so their contents follow the selected standard.
	 */
	private ArrayAdapter<String> mForceCmbAdapter;
	private ArrayAdapter<String> mLengthCmbAdapter;
	/**
	 * All three precision adapters load the same resource array, and the selected position is used
	 * directly as the precision value.
	 */
	private ArrayAdapter<CharSequence> mForcePrecCmbAdapter;
	private ArrayAdapter<CharSequence> mLinearPrecCmbAdapt;
	private ArrayAdapter<CharSequence> mAngularPrecCmbAdapt;

	public AppSettingView(Context context) {
		super(context);
		this.context = context;

		// Logs an analytics event each time the settings popup is constructed.
		PlatformServices.GetInstance().GetSystemServices()
				.FlurryLogEvent("DocumentSettings");

		LayoutInflater lfiInflater = LayoutInflater.from(context);
		View rootView = lfiInflater.inflate(R.layout.appsetting, null);

		mTabHost = (TabHost) rootView.findViewById(R.id.appsetting_tabhost);
		// setup() must run before any tab is added, because the tabs are placed into the content
		// view that it prepares.
		mTabHost.setup();

		// Add Document Settings Tab
		View documentview = lfiInflater.inflate(
				R.layout.appsetting_unit_setting, mTabHost.getTabContentView(),
				false);
		String document_settings = context.getResources().getString(
				R.string.appsetting_unit_setting);
		// The localized title is used both as the tab's id and as its header text.
		setupTab(documentview, document_settings);
		// Add Application Settings Tab
		View appsetting = lfiInflater.inflate(
				R.layout.appsetting_application_setting,
				mTabHost.getTabContentView(), false);
		String app_settings = context.getResources().getString(
				R.string.appsetting_app_setting);
		setupTab(appsetting, app_settings);

		mTabHost.setOnTabChangedListener(tab_change_listener);

		// Propagate views in Tabs
		SetupUnitSettingTab(documentview);
		// Both tabs' widgets are filled here, before the buttons are wired, so OK never reads a
		// widget that has not been set.
		SetupApplicationTab(appsetting);

		Button btOK = (Button) rootView.findViewById(R.id.appsetting_btok);
		btOK.setOnClickListener(okListener);
		Button bthCancel = (Button) rootView
				.findViewById(R.id.appsetting_btcancel);
		bthCancel.setOnClickListener(cancelListener);

		this.setContentView(rootView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focus lets the spinners and check boxes inside the popup take touch and key input.
		this.setFocusable(true);

		mPopThis = this;
	}

	/** Add an individual Tab **/
	private void setupTab(final View view, final String tag) {
		// Every tab gets the same header layout, with only its text differing.
		View tabview = createTabView(mTabHost.getContext(), tag);

		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabContentFactory() {
					// The factory returns the view built beforehand, so the widgets found in it
					// are the ones that show on screen.
					public View createTabContent(String tag) {
						return view;
					}
				});
		mTabHost.addTab(setContent);
	}

	/** Create tab header with custom style and text **/
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.appsetting_tabs, null);
		TextView tv = (TextView) view
				.findViewById(R.id.appsetting_tagslayout_text);
		tv.setText(text);
		return view;
	}

	/** Setup Unit Settings Tab **/
	private void SetupUnitSettingTab(final View v) {
		mStandardCmb = (Spinner) v.findViewById(R.id.spinner_standard);
		ArrayAdapter<CharSequence> standAdapter = ArrayAdapter
				.createFromResource(context,
						R.array.appsetting_standard_items,
						android.R.layout.simple_spinner_item);
		standAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mStandardCmb.setAdapter(standAdapter);
		mStandardCmb.setOnItemSelectedListener(standardSpinnerItem_Selected);
		// The integer from IsImperial() is used directly as the spinner position. Position 0 holds
		// the imperial lists (in, ft, lb) in Refreshunits and in the OK handler.
		mStandardCmb.setSelection(AppManager.getInstance().getDocumentInterop()
				.IsImperial());
		mLenghtCmb = (Spinner) v.findViewById(R.id.spinner_lengthunits);
		mLengthCmbAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);
		mLengthCmbAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLenghtCmb.setAdapter(mLengthCmbAdapter);
		// Length and force share one listener, so changing either one recomputes the moment label.
		mLenghtCmb.setOnItemSelectedListener(unitsItem_selected);

		mForceCmb = (Spinner) v.findViewById(R.id.spinner_forceunits);
		mForceCmbAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);
		mForceCmbAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mForceCmb.setAdapter(mForceCmbAdapter);
		mForceCmb.setOnItemSelectedListener(unitsItem_selected);

		mMomentUnits = (TextView) v.findViewById(R.id.appsetting_units_moment);

		mUnitVisibleCheck = (CheckBox) v.findViewById(R.id.cb_units_visible);
		// The document stores this flag as an integer, and any nonzero value counts as visible.
		boolean val = (AppManager.getInstance().getDocumentInterop()
				.UnitsVisible() != 0);
		mUnitVisibleCheck.setChecked(val);

		mForcePrecCmb = (Spinner) v.findViewById(R.id.spinner_force_prec);
		mForcePrecCmbAdapter = ArrayAdapter.createFromResource(context,
				R.array.appsetting_precision_items,
				android.R.layout.simple_spinner_item);
		mForcePrecCmbAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mForcePrecCmb.setAdapter(mForcePrecCmbAdapter);

		mLinearPrecCmb = (Spinner) v.findViewById(R.id.spinner_linear_prec);

		mLinearPrecCmbAdapt = ArrayAdapter.createFromResource(context,
				R.array.appsetting_precision_items,
				android.R.layout.simple_spinner_item);

		mLinearPrecCmbAdapt
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mLinearPrecCmb.setAdapter(mLinearPrecCmbAdapt);

		mAngularPrecCmb = (Spinner) v.findViewById(R.id.spinner_angular_prec);

		mAngularPrecCmbAdapt = ArrayAdapter.createFromResource(context,
				R.array.appsetting_precision_items,
				android.R.layout.simple_spinner_item);

		mAngularPrecCmbAdapt
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mAngularPrecCmb.setAdapter(mAngularPrecCmbAdapt);

		// The precision spinners are selected only after their adapters are set, since a position
		// cannot be selected while the adapter is empty.
		mForcePrecCmb.setSelection(AppManager.getInstance()
				.getDocumentInterop().GetPrecisionMagnitude(), true);
		mLinearPrecCmb.setSelection(AppManager.getInstance()
				.getDocumentInterop().GetPrecisionLinear(), true);
		mAngularPrecCmb.setSelection(AppManager.getInstance()
				.getDocumentInterop().GetPrecisionAngular(), true);
		
		mTrailingZeros = (CheckBox) v.findViewById(R.id.cb_trailing_zeros);
		boolean trail_zero = AppManager.getInstance()
				.getDocumentInterop().GetTrailingZeros();
		mTrailingZeros.setChecked(trail_zero);

		// show hide units according to application type (is enabled only if its
		// force effect app)
		if (!PlatformServices.GetInstance().IsForceEffectApp()) {
			mForceCmb.setVisibility(View.GONE);
			mMomentUnits.setVisibility(View.GONE);
			Refreshunits();
			UpdateMomentUnit();
			mForcePrecCmb.setVisibility(View.GONE);
		}
	}

	/** Setup Application Settings Tab **/
	private void SetupApplicationTab(final View v) {
		mAppShowToolbarOnRight = (CheckBox) v
				.findViewById(R.id.appsetting_cb_showonright);

		boolean val = PlatformServices.GetInstance().GetAppSettings()
				.isToolbarOnRight();

		mAppShowToolbarOnRight.setChecked(val);

		mAppEnableDisplayJointLabels = (CheckBox) v
				.findViewById(R.id.appsetting_cb_show_joint_letters);

		// The joint labels box is read and saved in both app types, even when it is hidden.
		val = FBDPreference.getInstance().getBoolValue("kJointLabelsEnabled");
		mAppEnableDisplayJointLabels.setChecked(val);

		if (PlatformServices.GetInstance().IsForceEffectApp())
			mAppEnableDisplayJointLabels.setVisibility(View.GONE);

		mAppEnableFlurry = (CheckBox) v
				.findViewById(R.id.appsetting_cb_enable_flurry);

		val = FBDPreference.getInstance().getBoolValue("kFlurryEnabled");

		mAppEnableFlurry.setChecked(val);

		mKeepWeldAngle = (CheckBox) v
				.findViewById(R.id.appsetting_cb_keepweldangle);
		// When the key has never been stored, keeping the weld angle defaults to on.
		if (FBDPreference.getInstance().ExistsKey("kKeepWeldAngle"))
			val = FBDPreference.getInstance().getBoolValue("kKeepWeldAngle");
		else
			val = true;

		mKeepWeldAngle.setChecked(val);
	}

	/** OK Button Click Listener **/
	private View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Document Settings tab
			boolean mStandart_b = (mStandardCmb.getSelectedItemPosition() == 0);
			boolean mUnitVisible_b = mUnitVisibleCheck.isChecked();
			// Both unit spinners must hold a selection here; Refreshunits always fills them with
			// at least one entry.
			String mLengthValue_s = mLenghtCmb.getSelectedItem().toString();
			String mForceValue_s = mForceCmb.getSelectedItem().toString();

			int iForcePrecValue = mForcePrecCmb.getSelectedItemPosition();
			int iLengthPrecValue = mLinearPrecCmb.getSelectedItemPosition();
			int iAnglePrecValue = mAngularPrecCmb.getSelectedItemPosition();
			boolean bTrailingZeros = mTrailingZeros.isChecked();

			AppManager.getInstance()
					.getDocumentInterop()
					.SetDocumentSetting(mStandart_b, mUnitVisible_b,
							mLengthValue_s, mForceValue_s, iForcePrecValue,
							iLengthPrecValue, iAnglePrecValue, bTrailingZeros);

			// Application Settings tab
			boolean select_right = mAppShowToolbarOnRight.isChecked();
			PlatformServices.GetInstance().GetAppSettings()
					.setToolbarOnRight(select_right);

			boolean flurry_val = mAppEnableFlurry.isChecked();

			// The opt-out event is logged before the preference is changed.
			if (!flurry_val)
				PlatformServices.GetInstance().GetSystemServices()
						.FlurryLogEvent("FlurryOff");

			FBDPreference.getInstance().setBoolValue("kFlurryEnabled",
					flurry_val);

			boolean bJointLabelsValue = mAppEnableDisplayJointLabels.isChecked();
			FBDPreference.getInstance().setBoolValue("kJointLabelsEnabled",
					bJointLabelsValue);

			boolean bKeepWeldAngle = mKeepWeldAngle.isChecked();
			FBDPreference.getInstance().setBoolValue("kKeepWeldAngle",
					bKeepWeldAngle);

			/** save the selected configurations **/
			PlatformServices.GetInstance().GetAppSettings()
					.setImperialSelected(mStandart_b);
			PlatformServices.GetInstance().GetAppSettings()
					.setLengthTypeSelected(mLengthValue_s);
			PlatformServices.GetInstance().GetAppSettings()
					.setForceTypeSelected(mForceValue_s);
			PlatformServices.GetInstance().GetAppSettings()
					.setShowUnitSelected(mUnitVisible_b);

			PlatformServices.GetInstance().GetAppSettings()
					.setForcePrecision(iForcePrecValue);
			PlatformServices.GetInstance().GetAppSettings()
					.setLinearPrecision(iLengthPrecValue);
			PlatformServices.GetInstance().GetAppSettings()
					.setAngularPrecision(iAnglePrecValue);

			PlatformServices.GetInstance().GetAppSettings().SaveConfig();
			// The popup is dismissed before the redraw requests, so the sketch relays out and
			// renders with the new settings in place.
			mPopThis.dismiss();
			AppManager.getInstance().getSketchEditView().requestLayout();
			AppManager.getInstance().requestRender();
		}
	};

	/** Cancel Button Click Listener **/
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			mPopThis.dismiss();
		}
	};

	/** Adjust unit based on selected standard option **/
	private void Refreshunits() {
		// Both lists are emptied first, so the entries from the earlier standard never stay
		// alongside the new ones.
		mLengthCmbAdapter.clear();
		mForceCmbAdapter.clear();
		if (mStandardCmb.getSelectedItemPosition() == 0) {
			mLengthCmbAdapter.add("in");
			mLengthCmbAdapter.add("ft");
			mForceCmbAdapter.add("lb");
		} else {
			mLengthCmbAdapter.add("mm");
			mLengthCmbAdapter.add("cm");
			mLengthCmbAdapter.add("m");
			mForceCmbAdapter.add("N");
			mForceCmbAdapter.add("kN");
			mForceCmbAdapter.add("MN");
		}

		// The adapter is set again after the refill, so each spinner picks up the new list.
		mLenghtCmb.setAdapter(mLengthCmbAdapter);
		mForceCmb.setAdapter(mForceCmbAdapter);

		// When the selected standard matches the document's stored value, the document's own units
		// are restored. ArrayAdapter.getPosition yields -1 when the stored unit is not in the
		// list.
		if (mStandardCmb.getSelectedItemPosition() == AppManager.getInstance()
				.getDocumentInterop().IsImperial()) {
			String LengthValue = AppManager.getInstance().getDocumentInterop()
					.GetLengthUnit();
			int pos = mLengthCmbAdapter.getPosition(LengthValue);
			mLenghtCmb.setSelection(pos, true);

			String ForceValue = AppManager.getInstance().getDocumentInterop()
					.GetForceUnit();
			pos = mForceCmbAdapter.getPosition(ForceValue);
			mForceCmb.setSelection(pos, true);
		} else {
			// Switching to metric selects m and kN, which are positions 2 and 1. Switching to
			// imperial keeps whatever the rebuilt spinners select.
			if (mStandardCmb.getSelectedItemPosition() != 0) {
				int pos = mLengthCmbAdapter.getPosition("m");
				mLenghtCmb.setSelection(pos, true);

				pos = mForceCmbAdapter.getPosition("kN");
				mForceCmb.setSelection(pos, true);
			}
		}
	}

	/** Refresh Moment Units on length or force change event **/
	private void UpdateMomentUnit() {
		String strLengthUnit = mLenghtCmb.getSelectedItem().toString();
		String strForceUnit = mForceCmb.getSelectedItem().toString();

		String strconnect = "";
		// Only imperial joins the units with a hyphen: lb and ft give "lb-ft", while kN and m give
		// "kNm".
		if (mStandardCmb.getSelectedItemPosition() == 0)
			strconnect = "-";

		String strMomentUnit = strForceUnit + strconnect + strLengthUnit;

		mMomentUnits.setText(strMomentUnit);
	}

	private OnTabChangeListener tab_change_listener = new OnTabChangeListener() {

		public void onTabChanged(String tabId) {

		}
	};

	/** Unit Settings Standard Spinner Item Listener **/
	private OnItemSelectedListener standardSpinnerItem_Selected = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Refreshunits();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/** Unit Settings Units Spinner Item Listener **/
	private OnItemSelectedListener unitsItem_selected = new OnItemSelectedListener() {

		// Runs for both the length and the force spinner.
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			UpdateMomentUnit();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
