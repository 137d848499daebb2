/*
 * Before each test, loads the native library and initializes PlatformServices, then checks that
 * the native services self-test returns true.
 */
package com.evrinex.fbd.services;

import android.test.AndroidTestCase;

import junit.framework.Assert;

public class UnitTestTest extends AndroidTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The library must be loaded before UnitTest's native method is called, or that call
		// cannot be linked.
		System.loadLibrary("AndroidFBD_Native");
		PlatformServices.GetInstance().Init();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testTestServices() throws Throwable
	{
		boolean expected = true;
		boolean actual;
		
		actual = new UnitTest().TestServices();
		
		Assert.assertEquals(expected, actual);
	}	
}
