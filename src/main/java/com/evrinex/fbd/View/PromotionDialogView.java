/*
 * Shows a popup that offers a download, and decides when to show it from values in app settings.
 * IsEvent prompts only when IsPromoEnabled holds: IsForceEffectApp is true, the package is not
 * found as installed, and flag 5 is false. It then requires either 48 hours since the hour stamp
 * at key 7 or a counter at key 4 of at least EVENT_COUNT. When prompting, it writes a new stamp,
 * zeroes the counter and sets flag 9 false. In the popup, the never and check images toggle flag
 * 5, not now zeroes the counter, and download opens a store listing. m_apps is static, shared by
 * instances and the static methods, and reassigned from PlatformServices.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.AppSettings;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDUtil;

import java.util.Date;

public class PromotionDialogView extends PopupWindow
{
	/**
	 * Counter value at key 4 that triggers a prompt.
	 */
	public static final int EVENT_COUNT = 3;
	private static AppSettings m_apps = null;
	private PopupWindow m_dialog = null;
	private View m_dialogView = null;
	private ImageView m_download = null;
	private ImageView m_notNow = null;
	private ImageView m_never = null;
	private ImageView m_check = null;

	public PromotionDialogView(Context context)
	{
		super(context);
		m_apps = PlatformServices.GetInstance().GetAppSettings();

		CreateDialogView(context);
		setContentView(m_dialogView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		// Lets the anonymous click listeners dismiss this popup.
		m_dialog = this;
	}

	private void CreateDialogView(Context context)
	{
		m_dialogView = LayoutInflater.from(context).inflate(
				R.layout.promotion_dialog, null);

		// Flag 5 decides which of the check and never images is visible; exactly one shows.
		boolean isBanned = m_apps.BoolForKey(5);
		m_check = (ImageView) m_dialogView.findViewById(R.id.pro_never_check);
		m_check.setBackgroundDrawable(AppManager.getInstance().getResources()
				.getDrawable(R.drawable.titlebar_selector));
		m_check.setVisibility(isBanned ? View.VISIBLE : View.INVISIBLE);
		m_check.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlipDisablePromotion();
			}
		});

		m_never = (ImageView) m_dialogView.findViewById(R.id.pro_never);
		m_never.setBackgroundDrawable(AppManager.getInstance().getResources()
				.getDrawable(R.drawable.titlebar_selector));
		m_never.setVisibility(!isBanned ? View.VISIBLE : View.INVISIBLE);

		m_never.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlipDisablePromotion();
			}
		});

		m_notNow = (ImageView) m_dialogView.findViewById(R.id.pro_no);
		m_notNow.setBackgroundDrawable(AppManager.getInstance().getResources()
				.getDrawable(R.drawable.titlebar_selector));
		m_notNow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				/* reset event count */
				m_apps.SetIntForKey(4, 0);
				m_dialog.dismiss();
			}
		});

		m_download = (ImageView) m_dialogView.findViewById(R.id.pro_download);
		m_download.setBackgroundDrawable(AppManager.getInstance()
				.getResources()
				.getDrawable(R.drawable.titlebar_selector));
		m_download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismisses first, then starts a view intent for a market: URI through the current
				// activity.
				m_dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.evrinex.forceeffectmotion"));
				AppManager.getInstance().getCurrentActivity()
						.startActivity(intent);
			}
		});

	}

	private static boolean IsPromoEnabled()
	{
		m_apps = PlatformServices.GetInstance().GetAppSettings();
		boolean IsAME = PlatformServices.GetInstance().IsForceEffectApp();

		boolean promo = false;
		if (IsAME == true)
		{
			PackageManager pm = AppManager.getInstance().getAcitveView()
					.getContext().getPackageManager();
			PackageInfo pi = null;
			boolean IsAMEinstalled = false;

			try
			{
				// A missing package throws NameNotFoundException, which is logged and leaves
				// IsAMEinstalled false; a found package counts only if
				// FBDUtil.isAppVersionEqualOrGreater accepts its versionName against "0".
				pi = pm.getPackageInfo("com.evrinex.forceeffectmotion", 0);
				if (FBDUtil.isAppVersionEqualOrGreater("0", pi.versionName))
				{
					IsAMEinstalled = true;
				}

			} catch (PackageManager.NameNotFoundException e)
			{
				Log.d("ERROR", e.toString());
			}

			if (IsAMEinstalled == false)
			{
				/* not banned from a prior promotion yet */
				boolean isBanned = m_apps.BoolForKey(5);
				if (isBanned == false)
					promo = true;
			}
		}
		return promo;
	}

	public static boolean IsEvent()
	{
		boolean event = false;

		if (IsPromoEnabled() == true)
		{

			Date dCurrent = new Date();
			// Hours since the epoch. Example: with stamp 1000, hour 1047 gives 47 (no time event)
			// and 1048 triggers. If IntForKey throws, the time condition counts as not met.
			long currentInHours = dCurrent.getTime() / 3600000L;

			/* 48 hours since we last showed this dialog? */
			try
			{
				int last = m_apps.IntForKey(7);
				if ((currentInHours - last) >= 48)
					event = true;
			} catch (Exception e)
			{
				Log.e("ERROR", e.toString());
			}

			if (event == false)
			{
				/* check the number of "events" since last prompt */
				int count = m_apps.IntForKey(4);
				// With EVENT_COUNT 3, counts 3 and above trigger, and so does any negative count.
				if ((count - PromotionDialogView.EVENT_COUNT) >= 0 || count < 0)
					event = true;
			}

			/* we're prompting the user, so reset event count to zero */
			if (event == true)
			{
				// The stamp is stored as an int hour count so the next call's 48-hour check
				// measures from now.
				m_apps.SetIntForKey(7, (int) currentInHours);
				m_apps.SetIntForKey(4, 0);
				m_apps.SetBoolForKey(9, false);
			}
		}

		return event;
	}

	public void FlipDisablePromotion()
	{
		// Inverts and persists flag 5, then swaps the visible check and never images to match.
		boolean isBanned = !m_apps.BoolForKey(5);

		m_apps.SetBoolForKey(5, isBanned);

		m_check.setVisibility(isBanned ? View.VISIBLE
				: View.INVISIBLE);
		m_never.setVisibility(!isBanned ? View.VISIBLE
				: View.INVISIBLE);
	}
}
