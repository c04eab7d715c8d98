/*
 * Opens the Many folder and waits until all 47 entries are listed. Letters that have entries show
 * at alpha 0.8 and the others at 0.5. A touch on M puts the first M entry on top and shows the
 * letter overlay. A move onto Q, which has no entries, lands on R, and lifting the finger hides
 * the overlay.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import de.Elrodex.Controls.AlphabetLetter;

/** The alphabet slider lights the letters in use and jumps the list. */
public class FastNavigationTest extends AppHarness
{
	@Test
	public void sliderJumpsToLetterAndShowsIt() throws Exception
	{
		connect(RENDERER);
		open("Many");
		waitFor("all pages", () -> list().getCount() == 47);
		ViewGroup letters = (ViewGroup) ((ViewGroup) screen().getView().findViewById(R.id.overscrolllistviewslider)).getChildAt(0);
		AlphabetLetter letter = screen().getView().findViewById(R.id.alphabetletter);
		assertEquals(0.8f, letters.getChildAt(0).getAlpha(), 0); // "#": "7 Seas"
		// The child index is the letter's code minus 64: 'A' is 65, so index 0 is the "#" slot and
		// 'M' - 64 is 13.
		assertEquals(0.8f, letters.getChildAt('M' - 64).getAlpha(), 0);
		assertEquals(0.5f, letters.getChildAt('Q' - 64).getAlpha(), 0);
		assertEquals(0.5f, letters.getChildAt('Z' - 64).getAlpha(), 0);

		touch(letters, 'M' - 64, MotionEvent.ACTION_DOWN);
		waitFor("the first M entry on top", () -> list().getFirstVisiblePosition() == position(list(), "M folder 12"));
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertTrue(letter.hasLetter());

		// No entry starts with Q: the slider goes on to R.
		touch(letters, 'Q' - 64, MotionEvent.ACTION_MOVE);
		waitFor("the first R entry on top", () -> list().getFirstVisiblePosition() == position(list(), "R folder 16"));

		touch(letters, 'Q' - 64, MotionEvent.ACTION_UP);
		waitFor("the letter to hide", () -> letter.getVisibility() != View.VISIBLE && !letter.hasLetter());
	}

	static void touch(ViewGroup letters, int index, int action)
	{
		Rect rect = new Rect();
		// getHitRect gives the letter's rectangle in the letter row's coordinates, and its centre
		// becomes the touch point sent to the row's parent.
		letters.getChildAt(index).getHitRect(rect);
		long now = SystemClock.uptimeMillis();
		((View) letters.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.centerX(), rect.centerY(), 0));
	}
}
