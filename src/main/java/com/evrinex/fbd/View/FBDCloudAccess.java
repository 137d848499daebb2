/*
 * Provides the cloud sign-in screen: it inflates the login layout, adds a tappable forgot-password
 * link, and wires the sign, manage and back buttons. The sign button's label and background follow
 * m_bSigned, which is read once from GetConnectionstatus during construction. The manage button
 * opens the account link URL with an ACTION_VIEW intent, and back closes the current activity
 * through AppManager.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;

public class FBDCloudAccess extends LinearLayout {
	/**
	 * Assigned only in initialize.
	 */
	private boolean m_bSigned = false;
	private Button  m_SignBtn = null;
	private Button  m_ManageBtn = null;
	private Button  m_BackBtn = null;
	private TextView m_ForgotPassTv = null;
	private Context m_context = null;
	
	public FBDCloudAccess(Context context) {
		super(context);
		m_context = context;
		initialize(); 
	}
	
	public boolean isSigned()
	{
		return m_bSigned;
	}
		
	/**
	 * Returns a constant false, so initialize always takes the sign-in branch.
	 */
	private boolean GetConnectionstatus() {
		return false;
	}
	
	private void initialize () {
		View CloudAccessView = LayoutInflater.from(getContext()).inflate(R.layout.cloud_login, null);
		addView(CloudAccessView);
		
		m_SignBtn = (Button)CloudAccessView.findViewById(R.id.btn_login);
		m_ManageBtn = (Button)CloudAccessView.findViewById(R.id.btn_manage);
		m_BackBtn = (Button)CloudAccessView.findViewById(R.id.cloud_btback);
		
		// Wraps the forgot-password text in an anchor whose href is the account link string;
		// Html.fromHtml turns it into a clickable span, and LinkMovementMethod makes that span
		// react to taps.
		String link = String.format("<a href = %s>%s</a>", m_context.getString(R.string.cloud_account_link), m_context.getString(R.string.cloud_fogotpass));
		m_ForgotPassTv = (TextView)CloudAccessView.findViewById(R.id.tvForgotPass);
		m_ForgotPassTv.setText(Html.fromHtml(link));
		m_ForgotPassTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		m_bSigned = GetConnectionstatus();

		if (!m_bSigned)
		{
			m_SignBtn.setText(R.string.cloud_signin);
			m_SignBtn.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.btn_blue));
		}
		else
		{
			m_SignBtn.setText(R.string.cloud_signout);
			m_SignBtn.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.btn_red));
		}
		
		m_SignBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			connect();
			}
		});
		
		m_ManageBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		manageAccount();
			}
		});
		
		m_BackBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			back();
			}
		});
	}
	
	/**
	 * Redraws the sign button from the current m_bSigned value without changing it, so the label
	 * and background stay as initialize set them.
	 */
	private void connect() {
		if (!m_bSigned)
		{
			m_SignBtn.setText(R.string.cloud_signin);
			m_SignBtn.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.btn_blue));
		}
		else
		{
			m_SignBtn.setText(R.string.cloud_signout);
			m_SignBtn.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.btn_red));
		}
		
	}
	
	/**
	 * Parses the account link string into a URI and starts whichever activity handles viewing it,
	 * using the stored context.
	 */
	public void manageAccount() {
		String CloudAccountLink = m_context.getString(R.string.cloud_account_link);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(CloudAccountLink));
		m_context.startActivity(i);
	}
	
	/**
	 * Delegates to AppManager, which finishes whatever activity is current.
	 */
	public void back() {
		AppManager.getInstance().finishCurrentActivity();
	}
	
}
