/*
 * Checks that the splash screen starts the login activity after two seconds of main-looper time,
 * and that the login screen's server spinner lists the global server first and the North America
 * server second.
 */
package atc.alcopro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void splashOpensTheLoginScreen()
	{
		SplashScreen jSplash = Robolectric.setupActivity(SplashScreen.class);
		// Advancing the main looper's clock lets work the splash screen posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent jNext = shadowOf(jSplash).getNextStartedActivity();
		assertEquals(JAlcoAndroidActivity.class.getName(), jNext.getComponent().getClassName());
		JAlcoAndroidActivity jLogin = Robolectric.buildActivity(JAlcoAndroidActivity.class, jNext).setup().get();
		Spinner jServers = jLogin.findViewById(R.id.jServerLocSpinner);
		assertEquals("ATC Labs Global Server", jServers.getItemAtPosition(0));
		assertEquals("ATC Labs North America Server", jServers.getItemAtPosition(1));
	}
}
