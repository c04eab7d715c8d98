package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

/**
 * A Browse that comes back empty, and one that fails, leave the screen empty and the app working;
 * a list of folders and tracks scrolls.
 */
public class BrowseEdgeTest extends AppHarness
{
	@Test
	public void foldersAndTracksScrollInOneList() throws Exception
	{
		connect(RENDERER);
		ListView list = list();
		waitFor("the root's folders and tracks", () -> list.getCount() == 14);

		// The rows that scroll away come back as rows of the other kind.
		waitFor("the last row", () -> {
			list.scrollListBy(40);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		assertEquals("Loose 9", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.label)).getText().toString());
		waitFor("the first row", () -> {
			list.scrollListBy(-40);
			return list.getFirstVisiblePosition() == 0;
		});
		assertEquals("Empty", ((TextView) list.getChildAt(position(list, "Empty")).findViewById(R.id.folder)).getText().toString());
	}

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
