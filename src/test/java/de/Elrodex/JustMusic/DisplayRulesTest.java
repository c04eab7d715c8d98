/*
 * Plain unit checks with no app running. Entry equality depends on the entry's class and one key
 * per kind: the ID for a bare entry, the first argument for containers, the second for albums and
 * the track's name for tracks, with equal hashes for equal tracks. Devices compare by UDN. A
 * track's Time is derived from an hh:mm:ss.fff duration.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import java.net.URL;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.types.UDN;
import org.junit.Test;

import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayBase;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForAlbum;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForContainer;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForTrack;

/** The identity rules of list entries and devices, and a track's shown time. */
public class DisplayRulesTest
{
	@Test
	public void entriesAreEqualByTheirKindsKey()
	{
		assertEquals(new MusicDisplayBase("7", null, 0), new MusicDisplayBase("7", "u", 3));
		// Both entries have the ID "7" but different classes, so equality checks the class as well
		// as the key.
		assertNotEquals(new MusicDisplayBase("7", null, 0), new MusicDisplayForContainer("x", "7", null, 0));
		assertEquals(new MusicDisplayForContainer("Music", "1", null, 0), new MusicDisplayForContainer("Music", "2", null, 5));
		assertNotEquals(new MusicDisplayForContainer("Music", "1", null, 0), new MusicDisplayForContainer("Podcasts", "1", null, 0));
		assertEquals(new MusicDisplayForAlbum("A", "One", "1", null, 0, null), new MusicDisplayForAlbum("B", "One", "2", null, 0, null));
		assertEquals(track("First", "a"), track("First", "b"));
		assertNotEquals(track("First", "a"), track("Second", "a"));
		assertEquals(track("First", "a").hashCode(), track("First", "b").hashCode());
	}

	@Test
	public void trackTimeIsAFullDurationWithoutLeadingZeros()
	{
		// "00:03:25.000" drops the zero hour and the minutes' leading zero, giving 3:25; with
		// "01:03:25.000" only the hour's zero goes, giving 1:03:25.
		assertEquals("3:25", new MusicDisplayForTrack("A", "B", "T", 1, "00:03:25.000", "1", null, null, "").Time);
		assertEquals("13:25", new MusicDisplayForTrack("A", "B", "T", 1, "00:13:25.000", "1", null, null, "").Time);
		assertEquals("1:03:25", new MusicDisplayForTrack("A", "B", "T", 1, "01:03:25.000", "1", null, null, "").Time);
		// Without the ".000" fraction, or with null, Time is empty, so only a duration with
		// milliseconds is shown.
		assertEquals("", new MusicDisplayForTrack("A", "B", "T", 1, "00:03:25", "1", null, null, "").Time);
		assertEquals("", new MusicDisplayForTrack("A", "B", "T", 1, null, "1", null, null, "").Time);
	}

	@Test
	public void devicesAreEqualByUdn() throws Exception
	{
		assertEquals(new DeviceDisplay(device("a", 1)), new DeviceDisplay(device("a", 2)));
		assertNotEquals(new DeviceDisplay(device("a", 1)), new DeviceDisplay(device("b", 1)));
		// Two devices built without a RemoteDevice are equal, yet either is unequal to a real
		// device, whichever side is compared.
		assertEquals(new DeviceDisplay(), new DeviceDisplay());
		assertNotEquals(new DeviceDisplay(), new DeviceDisplay(device("b", 1)));
		assertNotEquals(new DeviceDisplay(device("b", 1)), new DeviceDisplay());
	}

	static MusicDisplayForTrack track(String name, String id)
	{
		return new MusicDisplayForTrack("Album", "Artist", name, 1, "00:00:06.000", id, null, null, "");
	}

	static RemoteDevice device(String udn, int port) throws Exception
	{
		// Only the UDN and the descriptor URL's port vary, so the equal pair above differs only in
		// location; 1800 is the identity's max age in seconds.
		return new RemoteDevice(new RemoteDeviceIdentity(new UDN(udn), 1800, new URL("http://10.77.0.1:" + port + "/d.xml"), null, null));
	}
}
