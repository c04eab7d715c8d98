/*
 * Creates Artist C under the served Music folder. A drag of zero length must leave the three
 * entries, while a pull from 10 to 200 px must browse again and list Artist C. The folder is
 * deleted even if a check fails.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;

/** Pulling the list down past its header browses the container again. */
public class PullToRefreshTest extends AppHarness
{
	@Test
	public void pullBrowsesAgain() throws Exception
	{
		connect(RENDERER);
		open("Music");
		assertEquals(3, list().getCount());
		File added = new File(music(), "Music/Artist C");
		added.mkdir();
		try
		{
			// A tap is no pull.
			drag(list(), 10, 10);
			idle(1000);
			assertEquals(3, list().getCount());

			drag(list(), 10, 200);
			waitFor("the new folder", () -> position(list(), "Artist C") > 0);
		}
		finally
		{
			added.delete();
		}
	}

	static void drag(ListView list, float fromY, float toY)
	{
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// Moves go in 20 px steps from fromY up to, but not including, toY: 10 to 200 sends ten
		// moves (10, 30, ... 190), and 10 to 10 sends none.
		for (float y = fromY; y < toY; y += 20)
		{
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
