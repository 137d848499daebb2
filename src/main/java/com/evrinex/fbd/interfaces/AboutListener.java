/*
 * Declares six parameterless click callbacks that an implementing class must handle.
 */
package com.evrinex.fbd.interfaces;

public interface AboutListener
{
	public void OnHomeClicked();
	public void OnAutodeskClicked();
	public void OnForceEffectClicked();
	public void OnTwitterClicked();
	public void OnFacebookClicked();
	public void OnAppsClicked();
}
