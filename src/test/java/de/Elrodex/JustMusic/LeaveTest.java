package de.Elrodex.JustMusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.Elrodex.Upnp.UpnpControlPoint;

/** Back closes an open panel first, then leaves the app and stops UPnP. */
public class LeaveTest extends AppHarness
{
	@Test
	public void backOnStartScreenLeavesAndStopsUpnp() throws Exception
	{
		launch();
		waitForServer();
		waitFor("the settings shortcut", () -> view(R.id.imageSettings).isEnabled());
		view(R.id.imageSettings).performClick();

		activity.onBackPressed();
		assertFalse(activity.SettingsPanel.isExpanded);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		controller = null;
		waitFor("UPnP to stop", UpnpControlPoint::isShutDown);
		waitFor("the service to be unbound", () -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void leavingAtOnceAfterTheStartFailsNothing() throws Exception
	{
		List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The app's own threads fail nothing; UPnP's threads may be cut short by the stop.
		Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> {
			if (Arrays.stream(failure.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith("de.Elrodex")))
			{
				failures.add(failure);
			}
		});
		try
		{
			// A fresh start, left before the title slides in and before UPnP's service is bound; the
			// first start in this JVM may take longer than that, the second not.
			for (int start = 0; start < 2; start++)
			{
				StartFragment._firstStart = true;
				launch();
				activity.onBackPressed();
				controller.pause().stop().destroy();
				controller = null;
				assertTrue(UpnpControlPoint.isShutDown());
				Thread.sleep(1500);
				idle(300);
			}
			assertEquals(Collections.emptyList(), failures);
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
