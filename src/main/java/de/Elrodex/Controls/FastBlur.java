package de.Elrodex.Controls;

import android.graphics.Bitmap;

/**
 * Box blur: every pixel becomes the mean of the 2 * radius + 1 pixels around it, first along the
 * rows, then along the columns. Pixels beyond an edge repeat the edge pixel.
 */
public class FastBlur
{
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap)
	{
		// An immutable bitmap cannot take the result, so it is copied even when reuse is allowed.
		Bitmap bitmap = (canReuseInBitmap && sentBitmap.isMutable()) ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);

		if (radius < 1)
		{
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];

		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		blurLines(pixels, w, h, 1, w, radius);
		blurLines(pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

		return bitmap;
	}

	/**
	 * Blurs lineCount lines of length pixels each. Neighbours in a line lie step apart in pixels,
	 * and line n starts at n * lineStep.
	 */
	private static void blurLines(int[] pixels, int length, int lineCount, int step, int lineStep, int radius)
	{
		int[] line = new int[length];
		int window = 2 * radius + 1;

		for (int n = 0; n < lineCount; n++)
		{
			int start = n * lineStep;

			for (int i = 0; i < length; i++)
			{
				line[i] = pixels[start + i * step];
			}

			for (int i = 0; i < length; i++)
			{
				int a = 0, r = 0, g = 0, b = 0;

				for (int k = i - radius; k <= i + radius; k++)
				{
					int p = line[Math.min(length - 1, Math.max(0, k))];

					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
				}

				pixels[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
			}
		}
	}
}
