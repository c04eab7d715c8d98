/*
 * Draws one string centred in the view, over whatever the parent class paints, with a text size
 * equal to the canvas height. setLetter swaps the string and requests a redraw, and an empty
 * string draws nothing.
 */
package de.Elrodex.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class AlphabetLetter extends FrameLayoutForAnimation
{

	String _letter = "";

	public AlphabetLetter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setLetter(String letter)
	{
		this._letter = letter;

		invalidate();
	}

	public Boolean hasLetter()
	{
		return _letter.length() != 0;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (_letter.length() > 0)
		{
			Paint textPaint = new Paint();

			textPaint.setColor(0xF0C0C0C0);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(canvas.getHeight());

			int xPos = canvas.getWidth() / 2;
			// Ascent is negative, so subtracting half of descent plus ascent puts the baseline
			// below the middle by half the glyph height, which centres the text vertically.
			int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

			canvas.drawText(_letter, xPos, yPos, textPaint);
		}
	}
}
