package com.evrinex.fbd.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evrinex.fbd.View.SavingDocumentTask;
import com.evrinex.fbd.interfaces.AboutListener;
import com.evrinex.fbd.services.AppManager;

/**
 * Implementation for About page
 *
 */
public class FBDAbout implements AboutListener {

	@Override
	public void OnAutodeskClicked() {
		gotoUrl("http://www.vendor.example");
	}

	@Override
	public void OnAppsClicked() {
		/* Opens the publisher's page in the Play Store app; if no app can handle
		   the market scheme, the same page is opened in a browser instead. */
		try {
			gotoUrl("market://developer?id=Example+Vendor");
		} catch (ActivityNotFoundException e) {
			gotoUrl("https://play.google.com/store/apps/developer?id=Example+Vendor");
		}
	}

	@Override
	public void OnForceEffectClicked() {
		gotoUrl("http://www.facebook.com/ExampleVendorApp");
	}

	@Override
	public void OnTwitterClicked() {
		gotoUrl("http://twitter.com/#!/ExampleVendorSim");
	}

	@Override
	public void OnFacebookClicked() {
		gotoUrl("http://www.facebook.com/ExampleVendorApp");
	}
	
	/**
	 * startActivity throws ActivityNotFoundException when no app handles the URI. It is not caught
	 * here, so OnAppsClicked can fall back to the web link.
	 */
	private void gotoUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse( url));
        AppManager.getInstance().getCurrentActivity().startActivity(i);
	}

	   @Override
	   public void OnHomeClicked() {
		   
		   // The activity is finished directly only when the document has nothing to save.
		   // Otherwise only the save task is started.
		   if(AppManager.getInstance().getDocumentInterop().NeedSaveDocument()) {
				new SavingDocumentTask(SavingDocumentTask.doFinish).execute();
		   }
		   else {
			   AppManager.getInstance().finishCurrentActivity();
		   }			
		}   

}
