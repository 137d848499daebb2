/*
 * Stand-in for the Oxygen sign-in (cloud SSO), which is not rebuilt here.
 * It signs in locally: a user name and a password typed into the login form
 * (FBDCloudAccess, layout cloud_login) are enough, and the user name is kept in the app's
 * preferences ("FBD") so that a later sign-in succeeds at once.
 * There are no keys, no OAuth and no network here: createRequest hands the
 * storage server plain, unsigned requests.
 */
package com.evrinex.fbd.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinex.fbd.View.FBDCloudAccess;
import com.evrinex.fbd.activities.R;

import org.scribe.model.OAuthRequest;
import org.scribe.model.ParameterList;
import org.scribe.model.Verb;

public class SSO implements ISSO {

	private static final String PREFERENCES = "FBD";
	private static final String KEY_USER_NAME = "sso.username";

	private static SSO m_instance = null;
	private static volatile WebView m_webView = null;
	private static volatile boolean m_logonShown = false;

	private volatile String m_userName = "";
	// callback of the sign-in that waits for the user on the form
	private SSOAsyncCallback m_pending = null;
	// the caller's progress dialog, hidden while the form waits
	private ProgressDialog m_hiddenProgress = null;

	public static synchronized SSO getSSO() {
		if (m_instance == null) {
			m_instance = new SSO();
		}
		return m_instance;
	}

	/** Puts the login form into the activity and returns it. Called on the UI thread. */
	public static View getLogInView(Activity activity) {
		Log.d("FBDLOG", "SSO.getLogInView / " + Thread.currentThread().getName());
		View loginView = new FBDCloudAccess(activity);
		activity.setContentView(loginView);
		View webView = loginView.findViewById(R.id.web_engine);
		m_webView = (webView instanceof WebView) ? (WebView) webView : null;
		return loginView;
	}

	/** The web view of the last login form, or null when the form has none. */
	public static WebView getLogInWebView(Activity activity) {
		return m_webView;
	}

	/** True when the last sign-in had to wait for the user on the form. */
	public static boolean logonShown() {
		return m_logonShown;
	}

	public void authorize(View loginView, SSOAsyncCallback cb, ProgressDialog progress) {
		Log.d("FBDLOG", "SSO.authorize / " + Thread.currentThread().getName());
		m_logonShown = false;
		if (loginView == null) {
			cb.onFailure();
			return;
		}
		loadUserName(loginView.getContext());
		if (m_userName.length() > 0) {
			m_pending = null;
			m_hiddenProgress = null;
			cb.onSuccess();
			return;
		}
		signIn(loginView, cb, progress);
	}

	public void logInOut(View loginView, SSOAsyncCallback cb, ProgressDialog progress) {
		Log.d("FBDLOG", "SSO.logInOut / " + Thread.currentThread().getName());
		m_logonShown = false;
		if (loginView == null) {
			cb.onFailure();
			return;
		}
		loadUserName(loginView.getContext());
		if (m_userName.length() > 0) {
			Log.d("FBDLOG", "SSO.logInOut: signed out " + m_userName);
			m_pending = null;
			m_hiddenProgress = null;
			saveUserName(loginView.getContext(), "");
			cb.onSuccess();
			return;
		}
		signIn(loginView, cb, progress);
	}

	public String getAccountInfoUrl() {
		return OxygenApi.getAccountInfoUrl(m_userName);
	}

// ISSO implementation
	@Override
	public OAuthRequest createRequest(Verb verb, String url, ParameterList parameters) {
		return new OAuthRequest(verb, parameters == null ? url : parameters.appendTo(url));
	}

// sign-in on the form
	private void signIn(final View loginView, SSOAsyncCallback cb, ProgressDialog progress) {
		EditText userName = (EditText) loginView.findViewById(R.id.userNameEditText);
		EditText password = (EditText) loginView.findViewById(R.id.passwordEditText);
		if (userName == null || password == null) {
			Log.d("FBDLOG", "SSO.signIn: the form has no user name or password field");
			m_pending = null;
			m_hiddenProgress = null;
			cb.onFailure();
			return;
		}
		m_pending = cb;
		m_hiddenProgress = null;
		if (trySignIn(loginView)) {
			return;
		}

		// the form waits for the user; its sign-in button and IME action retry
		m_logonShown = true;
		if (progress != null && progress.isShowing()) {
			progress.hide();
			m_hiddenProgress = progress;
		}
		View signInButton = loginView.findViewById(R.id.btn_login);
		if (signInButton != null) {
			signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trySignIn(loginView);
				}
			});
		}
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				trySignIn(loginView);
				return true;
			}
		});
	}

	private boolean trySignIn(View loginView) {
		SSOAsyncCallback cb = m_pending;
		if (cb == null) {
			Log.d("FBDLOG", "SSO.trySignIn: no sign-in is waiting");
			return false;
		}
		EditText userName = (EditText) loginView.findViewById(R.id.userNameEditText);
		EditText password = (EditText) loginView.findViewById(R.id.passwordEditText);
		TextView error = (TextView) loginView.findViewById(R.id.errorTextView);
		String user = userName.getText().toString().trim();
		if (user.length() == 0 || password.getText().length() == 0) {
			if (error != null) {
				error.setText(R.string.cloud_signinvalid);
			}
			return false;
		}
		if (error != null) {
			error.setText("");
		}
		Log.d("FBDLOG", "SSO.trySignIn: signed in " + user);
		m_pending = null;
		if (m_hiddenProgress != null) {
			m_hiddenProgress.show();
			m_hiddenProgress = null;
		}
		saveUserName(loginView.getContext(), user);
		cb.onSuccess();
		return true;
	}

	private void loadUserName(Context context) {
		m_userName = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER_NAME, "");
	}

	private void saveUserName(Context context, String userName) {
		m_userName = userName;
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_USER_NAME, userName).commit();
	}
} // class SSO
