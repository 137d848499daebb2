/*
 * Supplies Scribe with the OAuth 1.0a request-token, access-token and authorization URLs of an
 * accounts service, each built from ACCOUNTS_DOMAIN_FORMAT_URL with the static ENV filling its %s.
 * createService rebuilds the configuration with an "oob" callback before delegating to
 * DefaultApi10a. Static helpers build allow, profile and account-page URLs and check network
 * connectivity.
 */
package com.evrinex.fbd.cloud;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.URLEncoder;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class OxygenApi extends DefaultApi10a {
	
	public static String ENV = "";
	public static final String ACCOUNTS_DOMAIN_FORMAT_URL = "https://accounts%s.evrinex.com";

	public static final String OAUTH_PROVIDER_ENDPOINT = "/OAuth";
	public static final String REQUEST_TOKEN_ENDPOINT = "/RequestToken";
	public static final String ACCESS_TOKEN_ENDPOINT = "/AccessToken";
	public static final String AUTHORIZE_ENDPOINT = "/Authorize";
	public static final String ALLOW_ENDPOINT = "/Allow";
	
	public static final String USER_PROFILE_FORMAT_ENDPOINT = "/api/accounts/v1/user/%s";
	public static final String ACCOUNT_INFO_FORMAT_ENDPOINT = "/users/%s/view?viewmode=mobile";
	public static final String ACCOUNT_NEW_FORMAT_ENDPOINT = "/?viewmode=mobile";
	
	public static final String ME_USER = "@me";
		
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and is connected or connecting;
		// getActiveNetworkInfo is queried twice.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

// DefaultApi10a implementation
	@Override
	public String getRequestTokenEndpoint() {
		return String.format(ACCOUNTS_DOMAIN_FORMAT_URL + OAUTH_PROVIDER_ENDPOINT + REQUEST_TOKEN_ENDPOINT, ENV);
	}

	@Override
	public String getAccessTokenEndpoint() {
		return String.format(ACCOUNTS_DOMAIN_FORMAT_URL + OAUTH_PROVIDER_ENDPOINT + ACCESS_TOKEN_ENDPOINT, ENV);
	}

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		// The request token is URL-encoded before being placed after oauth_token=.
		return String.format(ACCOUNTS_DOMAIN_FORMAT_URL+ OAUTH_PROVIDER_ENDPOINT + AUTHORIZE_ENDPOINT+ "?viewmode=mobile&oauth_token=%s", ENV, URLEncoder.encode(requestToken.getToken()));
	}
	
	@Override
	public OAuthService createService(OAuthConfig config) {
		// Keeps key, secret, signature type and scope, but forces the callback to "oob" and debug
		// output to System.err.
		config = new OAuthConfig(
				config.getApiKey(),
				config.getApiSecret(),
				"oob",
				config.getSignatureType(),
				config.getScope(),
				System.err);
		return super.createService(config);
	}
//  static methods
	public static String getAllowUrl(Token requestToken) {
		// Unlike getAuthorizationUrl, the token is inserted without URL-encoding.
		return String.format(ACCOUNTS_DOMAIN_FORMAT_URL+ OAUTH_PROVIDER_ENDPOINT + ALLOW_ENDPOINT + "?k=%s", ENV, requestToken.getToken());
	}
	
	public static String getUserProfileUrl(String userId) {
		return String.format(ACCOUNTS_DOMAIN_FORMAT_URL + USER_PROFILE_FORMAT_ENDPOINT, ENV, userId);
	}
	
	public static String getAccountInfoUrl(String userName) {
		// An empty name gives the new-account page; a null name throws on length().
		return userName.length() > 0 ? 
				String.format(ACCOUNTS_DOMAIN_FORMAT_URL + ACCOUNT_INFO_FORMAT_ENDPOINT, ENV, userName)
				:
				String.format(ACCOUNTS_DOMAIN_FORMAT_URL + ACCOUNT_NEW_FORMAT_ENDPOINT, ENV);
	}
}
