/*
 * Checks that the power button does nothing until a renderer is chosen and connected. After that
 * it opens the server's root container, ID "0", at path Root. The back button there, labelled
 * Start, returns to the start screen with every path level removed.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Test;

/** The power button opens the music root, and its back button returns. */
public class ConnectTest extends AppHarness
{
	@Test
	public void powerButtonOpensServerRootOnceConnected() throws Exception
	{
		launch();
		waitForServer();
		// Nothing chosen yet: the power button does nothing.
		view(R.id.buttonPower).performClick();
		// The idle second gives a click time to change the screen before the start screen is
		// checked.
		idle(1000);
		assertTrue(screen() instanceof StartFragment);

		chosen(RENDERER);
		waitConnected();
		view(R.id.buttonPower).performClick();
		shown("Root");
		assertEquals("0", ((MusicFragment) screen()).getDisplayBase().ID);
		assertEquals("Root", MainActivity.getUpnpPath().getFullPath());
		Button back = screen().getView().findViewById(R.id.button_back);
		assertEquals("Start", back.getText().toString());
		assertEquals("Root", ((Button) screen().getView().findViewById(R.id.back_current)).getText().toString());

		back.performClick();
		waitFor("the start screen, with no level left", () -> screen() instanceof StartFragment && MainActivity.getUpnpPath().getLevelCount() == 0);
	}
}
