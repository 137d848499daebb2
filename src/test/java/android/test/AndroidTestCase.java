package android.test;

import android.content.Context;

import junit.framework.TestCase;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the instrumentation base class of android.test, which android-all does not hold:
 * a JUnit 3 test case whose context is the application Robolectric runs.
 */
public class AndroidTestCase extends TestCase
{
	public Context getContext()
	{
		// The application Robolectric set up for the test now running.
		return RuntimeEnvironment.getApplication();
	}
}
