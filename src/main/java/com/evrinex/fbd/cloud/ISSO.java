/*
 * Declares the one hook through which NitrogenApi obtains the OAuthRequest for every storage call
 * it sends.
 */
package com.evrinex.fbd.cloud;

import org.scribe.model.OAuthRequest;
import org.scribe.model.ParameterList;
import org.scribe.model.Verb;

public interface ISSO {
	public OAuthRequest createRequest(Verb verb, String url, ParameterList parameters);
} // interface ISSO
