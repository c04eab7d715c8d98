/*
 * Waits for the renderer's volume of 50. Volume up must be consumed and send SetVolume 52 while
 * the volume display shows and then fades. Volume down from 52 sends 50, so each key press steps
 * by two.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;

import de.Elrodex.Controls.VolumeDisplay;
import de.Elrodex.Upnp.UpnpControlPoint;

/** The volume keys step the renderer's volume and show the volume display. */
public class VolumeKeysTest extends AppHarness
{
	@Test
	public void volumeKeysChangeRendererVolume() throws Exception
	{
		chosen(RENDERER);
		launch();
		waitConnected();
		waitFor("the renderer's volume", () -> UpnpControlPoint.getInstance().getVolume() == 50);
		VolumeDisplay display = activity.VolumeDisplay;

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		waitForLog(RENDERER + ": SetVolume 52", "");
		assertTrue(display.IsVisible());
		waitFor("the volume display to fade out", () -> !display.IsVisible());

		waitFor("the new volume", () -> UpnpControlPoint.getInstance().getVolume() == 52);
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		waitForLog(RENDERER + ": SetVolume 50", "");
	}
}
