package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** A Browse that comes back empty, and one that fails, leave the screen empty and the app working. */
public class BrowseEdgeTest extends AppHarness
{
	@Test
	public void emptyAndFailedBrowseLeaveListEmpty() throws Exception
	{
		File temp = new File(music(), "Music/Temp");
		new File(temp, "Inner").mkdirs();
		try
		{
			connect(RENDERER);
			open("Music", "Temp");

			tap("Inner");
			waitFor("Inner", () -> ((MusicFragment) screen()).getDisplayBase().toString().equals("Inner") && screen().getView() != null);
			idle(1500);
			assertEquals(1, list().getCount());
			activity.onBackPressed();
			shown("Temp");

			// Gone from the server: browsing it again fails.
			new File(temp, "Inner").delete();
			temp.delete();
			PullToRefreshTest.drag(list(), 10, 200);
			waitFor("the list to clear", () -> list().getCount() == 1);
			idle(1500);
			assertEquals(1, list().getCount());
			activity.onBackPressed();
			shown("Music");
		}
		finally
		{
			new File(temp, "Inner").delete();
			temp.delete();
		}
	}
}
