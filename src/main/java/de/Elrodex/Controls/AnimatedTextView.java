package de.Elrodex.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with the XFraction property, so that an ObjectAnimator can slide it by fractions of
 * its width, as FrameLayoutForAnimation does for layouts.
 */
public class AnimatedTextView extends TextView
{
	public AnimatedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public float getXFraction()
	{
		int width = this.getWidth();

		return ((width == 0) ? this.getX() : this.getX() / width);
	}

	public void setXFraction(float xFraction)
	{
		int width = this.getWidth();

		// Before layout gives a width, the view is parked at x -9999.
		this.setX((width > 0) ? (xFraction * width) : -9999);
	}
}
