/*
 * Rotates to landscape and back with Album One open. The same fragment must stay shown, in place
 * and fully visible, with its horizontal landscape layout, the same track count and the same path.
 * Afterwards a single control panel thread polls, and back returns to Artist A.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Turning the device keeps the screen and its list. */
public class RotationTest extends AppHarness
{
	@Test
	public void rotationKeepsAlbumScreen() throws Exception
	{
		connect(RENDERER);
		MusicFragment album = open("Music", "Artist A", "Album One");
		int tracks = list().getCount();

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// configurationChange recreates the activity, so the field must point at the new one.
		activity = controller.get();
		// Turned, the screen does not slide in again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, album.getView().getX(), 0);
		idle(500);
		assertSame(album, screen());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) album.getView()).getOrientation()); // fragment_album_land
		assertEquals(tracks, list().getCount());
		assertEquals(1, list().getAlpha(), 0);
		assertEquals("Root/Music/Artist A/Album One", MainActivity.getUpnpPath().getFullPath());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		activity = controller.get();
		idle(500);
		assertSame(album, screen());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) album.getView()).getOrientation());
		// Only the panel of the screen shown polls the renderer.
		waitFor("one control panel polling", () -> Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(ControlPanel.class.getName() + "$"))).count() == 1);

		activity.onBackPressed();
		shown("Artist A");
	}
}
