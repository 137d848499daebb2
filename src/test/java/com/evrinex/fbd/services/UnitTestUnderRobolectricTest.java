/*
 * Runs a JUnit 3 suite from a JUnit 4 test and collects its outcome in a TestResult, then checks
 * that result with one assertion.
 */
package com.evrinex.fbd.services;

import static org.junit.Assert.assertTrue;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the on-device test UnitTestTest (JUnit 3) inside Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class UnitTestUnderRobolectricTest
{
	@Test
	public void engineReceivedWorkingServices()
	{
		TestResult result = new TestResult();
		new TestSuite(UnitTestTest.class).run(result);
		// Requiring exactly one run means a suite that finds no test methods fails here instead of
		// passing as trivially successful.
		assertTrue(result.runCount() == 1 && result.wasSuccessful());
	}
}
