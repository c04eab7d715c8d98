package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import de.Elrodex.JustMusic.SettingsDisplay.SettingsDisplayBase;
import de.Elrodex.Upnp.UpnpControlPoint;

/** Choosing the server and the renderer in the settings panel. */
public class ChooseTest extends AppHarness
{
	@Test
	public void settingsPanelStoresTheChosenDevices() throws Exception
	{
		launch();
		waitFor("the settings shortcut", () -> view(R.id.imageSettings).isEnabled());
		view(R.id.imageSettings).performClick();
		SettingsPanel panel = activity.SettingsPanel;
		assertTrue(panel.isExpanded);
		// Fully open means at y 0 with the overlay opaque.
		waitFor("the panel to slide down", () -> panel.getY() == 0 && view(R.id.overlay).getAlpha() == 1);

		ListView kinds = view(R.id.overscrolllistview_settings);
		ListView devices = view(R.id.overscrolllistview_values);
		assertEquals("Media Server, Media Renderer", names(kinds));
		waitFor("the server", () -> names(devices).equals(SERVER));
		// Position 1 is the only server, just below the header.
		devices.performItemClick(null, 1, 0);

		// Position 2 in the kinds list is Media Renderer.
		kinds.performItemClick(null, 2, 0);
		assertEquals("Media Renderer", ((TextView) view(R.id.textview_values)).getText().toString());
		// Either order is accepted; "once each" rules out a renderer listed twice.
		waitFor("both renderers, once each", () -> names(devices).equals(RENDERER + ", " + GAPLESS_RENDERER)
				|| names(devices).equals(GAPLESS_RENDERER + ", " + RENDERER));
		devices.performItemClick(null, position(devices, GAPLESS_RENDERER), 0);
		assertTrue(((SettingsDisplayBase) devices.getItemAtPosition(position(devices, GAPLESS_RENDERER))).Selected);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(udn(SERVER), settings.getString("mediaserver_udn", ""));
		assertEquals("10.77.0.1", settings.getString("mediaserver_ip", ""));
		assertEquals(udn(GAPLESS_RENDERER), settings.getString("mediarenderer_udn", ""));
		assertEquals("10.77.0.1", settings.getString("mediarenderer_ip", ""));
		waitFor("the active server and renderer", () -> UpnpControlPoint.getInstance().hasServer() && UpnpControlPoint.getInstance().hasRenderer());

		view(R.id.buttonClose).performClick();
		assertFalse(panel.isExpanded);
		waitFor("the panel to slide away", () -> panel.getY() == -panel.getHeight() && view(R.id.overlay).getAlpha() == 0);

		// Devices that leave the network leave the list.
		stopDevices();
		// Only the header row is left.
		waitFor("the renderers to go", () -> devices.getCount() == 1);
	}

	/**
	 * Joins the Name of each row after the header with commas; a list of only the header gives "".
	 */
	static String names(ListView list)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 1; i < list.getCount(); i++)
		{
			names.append(i > 1 ? ", " : "").append(((SettingsDisplayBase) list.getItemAtPosition(i)).Name);
		}
		return names.toString();
	}

	/**
	 * Hides AppHarness.position for settings rows: 1 if the name is listed first, else 2, so it
	 * fits lists of at most two devices.
	 */
	static int position(ListView list, String name)
	{
		return names(list).startsWith(name) ? 1 : 2;
	}
}
