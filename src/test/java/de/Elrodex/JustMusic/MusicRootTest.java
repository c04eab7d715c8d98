package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import de.Elrodex.Controls.PreferencesHelper;

import static org.robolectric.Shadows.shadowOf;

/** Setting and resetting the music root through the folder's context menu. */
public class MusicRootTest extends AppHarness
{
	@Test
	public void contextMenuSetsAndResetsMusicRoot() throws Exception
	{
		connect(RENDERER);
		open("Music");
		choose("Set as music root");
		assertEquals("Root/Music", PreferencesHelper.ReadStringValue("upnp_basePath", ""));
		shown("Music");
		assertEquals("Start", ((Button) screen().getView().findViewById(R.id.button_back)).getText().toString());
		assertEquals("Root/Music", MainActivity.getUpnpPath().getFullPath());

		// Set again from below, the new root extends the path.
		open("Artist A");
		choose("Set as music root");
		assertEquals("Root/Music/Artist A", PreferencesHelper.ReadStringValue("upnp_basePath", ""));
		shown("Artist A");
		assertEquals("Root/Music/Artist A", MainActivity.getUpnpPath().getFullPath());

		choose("Reset music root");
		assertEquals("Start", PreferencesHelper.ReadStringValue("upnp_basePath", ""));
		shown("Root");
		assertEquals("Root", MainActivity.getUpnpPath().getFullPath());
	}

	/** Long-presses the current-folder button, picks the item from the menu and waits for a new screen. */
	void choose(String item) throws Exception
	{
		Fragment before = screen();
		screen().getView().findViewById(R.id.back_current).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
		{
			if (menu.getListView().getItemAtPosition(i).toString().equals(item))
			{
				shadowOf(menu).clickOnItem(i);
				// The screen left slides out in its own time, while the server answers at once:
				// run the app a second without moving its clock, so that the slide has not ended.
				for (int n = 0; n < 50 && !(screen() instanceof MusicFragment && screen() != before); n++)
				{
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(20);
				}
				waitFor("the start screen to connect again", () -> screen() instanceof MusicFragment && screen() != before);
				return;
			}
		}
		fail("no menu item " + item);
	}
}
