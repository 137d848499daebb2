/*
 * Runs the native services self-test and returns its boolean result.
 */
package com.evrinex.fbd.services;

public class UnitTest {

	
	public boolean TestServices()
	{
		return nativeTestServices();
	}
	
	private static native boolean nativeTestServices();
	
}
