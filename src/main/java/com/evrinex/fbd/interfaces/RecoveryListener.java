/*
 * A single callback that passes a file name string to an implementer's onRefresh.
 */
package com.evrinex.fbd.interfaces;

public interface RecoveryListener
{
	public void onRefresh(String strFileName);
}
