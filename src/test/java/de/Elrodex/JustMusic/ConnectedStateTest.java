package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

import de.Elrodex.Upnp.UpnpControlPoint;

/** The start screen follows the stored server and renderer. */
public class ConnectedStateTest extends AppHarness
{
	@Test
	public void powerButtonShowsWhileStoredDevicesArePresent() throws Exception
	{
		chosen(RENDERER);
		launch();
		View power = view(R.id.buttonPower);
		View searching = view(R.id.powerSearch);
		waitConnected();
		waitFor("the power button", () -> power.getAlpha() == 1 && searching.getAlpha() == 0);

		stopDevices();
		waitFor("the searching indicator", () -> !MainActivity.IsConnected && power.getAlpha() == 0 && searching.getAlpha() == 1);

		// Found again when they come back.
		startDevices();
		waitFor("the power button again", () -> MainActivity.IsConnected && power.getAlpha() == 1 && searching.getAlpha() == 0);

		// A new search forgets them, and finds them again.
		UpnpControlPoint.getInstance().Scan();
		waitFor("the stored server and renderer again", () -> UpnpControlPoint.getInstance().hasServer() && UpnpControlPoint.getInstance().hasRenderer()
				&& MainActivity.IsConnected && power.getAlpha() == 1);
	}
}
