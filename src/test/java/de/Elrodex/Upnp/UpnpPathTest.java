/*
 * Unit checks of UpnpPath: levels added one by one join with slashes, and a level past the end
 * reads as empty. setFullPath splits a path back into levels. removePath drops the last level only
 * when it matches, and does nothing on an empty path.
 */
package de.Elrodex.Upnp;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpnpPathTest
{
	@Test
	public void levelsMakeTheFullPathAndComeBackFromIt()
	{
		UpnpPath path = new UpnpPath();
		path.addPath("Root");
		path.addPath("Music");
		assertEquals("Root/Music", path.getFullPath());
		assertEquals("Music", path.getLevel(1));
		assertEquals("", path.getLevel(2));

		path.setFullPath("Root/Music/Artist A");
		assertEquals(3, path.getLevelCount());
		assertEquals("Artist A", path.getLevel(2));
		path.setFullPath("Start");
		assertEquals(1, path.getLevelCount());
	}

	@Test
	public void onlyTheLastLevelIsRemoved()
	{
		UpnpPath path = new UpnpPath();
		path.setFullPath("Root/Music/Music");
		path.removePath("Root");
		assertEquals("Root/Music/Music", path.getFullPath());
		path.removePath("Music");
		assertEquals("Root/Music", path.getFullPath());
		path.clear();
		path.removePath("Root");
		assertEquals(0, path.getLevelCount());
	}
}
