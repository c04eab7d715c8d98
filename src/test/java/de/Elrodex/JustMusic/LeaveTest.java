package de.Elrodex.JustMusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.Elrodex.Upnp.UpnpControlPoint;

/** JOBS 13: Back closes an open panel first, then leaves the app and stops UPnP. */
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
}
