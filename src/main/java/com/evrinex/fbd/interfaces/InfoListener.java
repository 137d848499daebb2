/*
 * Callbacks for help, information and sample-restore actions; OnShowContactUs also takes a boolean
 * gallery-context flag.
 */
package com.evrinex.fbd.interfaces;

public interface InfoListener
{
	public void OnShowHelp();
	public void OnShowTooltip();
	public void OnShowNews();
	public void OnShowSupport();
	public void OnShowTutorials();
	public void OnShowAbout();
	public void OnRestoreSamples();
	public void OnShowContactUs(boolean galleryContext); 
}
