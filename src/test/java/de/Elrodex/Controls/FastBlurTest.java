/*
 * Blurs a 5 by 5 black bitmap with one white pixel at radius 1 through FastBlur.doBlur, first into
 * a copy and then in place.
 */
package de.Elrodex.Controls;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastBlurTest
{
	@Test
	public void spreadsEachPixelOverItsRadius()
	{
		Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		bitmap.setPixel(2, 2, Color.WHITE);

		Bitmap blurred = FastBlur.doBlur(bitmap, 1, false);
		assertNotSame(bitmap, blurred);
		assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
		// 255 spread over 3 pixels, then over 3 rows.
		assertEquals(28, Color.red(blurred.getPixel(2, 2)));
		// At (1,1) the column window only meets the row pass's 85 at (1,2); column 0 gets none of
		// the white.
		assertEquals(28, Color.green(blurred.getPixel(1, 1)));
		assertEquals(0, Color.blue(blurred.getPixel(0, 2)));
		assertEquals(255, Color.alpha(blurred.getPixel(0, 0)));

		// createBitmap gives a mutable bitmap, so with reuse allowed the blur lands in it.
		assertSame(bitmap, FastBlur.doBlur(bitmap, 1, true));
		assertEquals(28, Color.red(bitmap.getPixel(2, 2)));
	}
}
