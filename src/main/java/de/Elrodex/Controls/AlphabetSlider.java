/*
 * A touch strip of letter TextViews, inflated from a layout, that scrolls an OverScrollListView to
 * the section of the touched letter. The constructors inflate the layout and tag each child with
 * its text, except in edit mode. resetLetters dims every letter and enableLetter brightens one.
 * All touches are intercepted. Each touch tells the list to show the letter and jump to it. On
 * release, ListHandler hides the letter after 500 ms, and a new touch cancels that. setList must
 * be called before a touch reaches a letter. AnimatedLinearLayout resizes a layout's height over
 * an animation.
 */
package de.Elrodex.Controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.Elrodex.JustMusic.R;

public class AlphabetSlider extends LinearLayout
{
	/**
	 * Bound to the thread that created the slider. Any message, whatever its code, tells the list
	 * to hide its shown letter.
	 */
	private class ListHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			_listView.setHideLetter();
		}
	}

	/**
	 * The digits tried in order when the "#" entry is touched.
	 */
	String _numIndex = "0123456789";

	OverScrollListView _listView;

	private ListHandler listHandler;

	/**
	 * Reused for every child's hit rectangle, so the touch loop allocates no Rect.
	 */
	private Rect mHitRect = new Rect();

	public AlphabetSlider(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// In a layout editor preview the slider stays empty, and resetLetters makes the same
		// check, so no child lookup happens there.
		if (!this.getRootView().isInEditMode())
		{
			initComponent(context);
		}
	}

	public AlphabetSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (!this.getRootView().isInEditMode())
		{
			initComponent(context);
		}
	}

	public AlphabetSlider(Context context)
	{
		super(context);

		if (!this.getRootView().isInEditMode())
		{
			initComponent(context);
		}
	}

	private void initComponent(Context context)
	{
		listHandler = new ListHandler();

		// Inflated without attaching, so addView makes it child 0, which every other method reads
		// back with getChildAt(0).
		View v = LayoutInflater.from(context).inflate(R.layout.alphabet_slider, this, false);

		addView(v);

		LinearLayout layout = (LinearLayout) v;

		for (int i = 0; i < layout.getChildCount(); i++)
		{
			TextView textView = (TextView) layout.getChildAt(i);
			// The label is saved as the tag, and the touch handling reads the section from the tag
			// rather than from the displayed text.
			textView.setTag(textView.getText());
		}

		resetLetters();
	}

	public void resetLetters()
	{
		if (!this.getRootView().isInEditMode())
		{

			LinearLayout layout = (LinearLayout) this.getChildAt(0);

			// Landscape uses 16sp letters and portrait uses 20sp. Both set every letter to half
			// alpha in the light face, which undoes any earlier enableLetter.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				for (int i = 0; i < layout.getChildCount(); i++)
				{
					TextView textView = (TextView) layout.getChildAt(i);

					textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

					textView.setAlpha(0.5f);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			}
			else
			{
				for (int i = 0; i < layout.getChildCount(); i++)
				{
					TextView textView = (TextView) layout.getChildAt(i);

					textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

					textView.setAlpha(0.5f);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
			}
		}
	}

	public void enableLetter(String letter)
	{
		LinearLayout layout = (LinearLayout) this.getChildAt(0);

		// Only the first code point counts. A (65) to Z (90) map to child code-64, so "C" (67)
		// lights child 3, which assumes one entry sits before A. Anything else, such as digits or
		// lowercase, lights child 0.
		int codePoint = letter.codePointAt(0);

		if (codePoint >= 65 && codePoint <= 90)
		{
			TextView textView = (TextView) layout.getChildAt(codePoint - 64);

			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		}
		else
		{
			TextView textView = (TextView) layout.getChildAt(0);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		}
	}

	public void setList(OverScrollListView listView)
	{
		_listView = listView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Every touch is claimed here, so the child TextViews never get events and onTouchEvent
		// handles the whole gesture.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int touchX = Math.round(event.getX());
		int touchY = Math.round(event.getY());

		LinearLayout layout = (LinearLayout) this.getChildAt(0);

		// Once one child is hit, each later TextView in the loop counts as hit too. If the touched
		// letter has no section, the jump falls through to the next letter that has one, e.g.
		// touching "Q" with no Q entries jumps to "R".
		boolean startMoving = false;

		// A new touch keeps the letter that the last release was about to hide.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			listHandler.removeMessages(0);
		}

		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);

			child.getHitRect(mHitRect);

			// On release, the hide message is queued for 500 ms and the loop ends on its first
			// pass, before any hit test.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				listHandler.sendEmptyMessageDelayed(0, 500);

				break;
			}

			if ((mHitRect.contains(touchX, touchY) || startMoving) && child instanceof TextView)
			{
				startMoving = true;

				String section = (String) ((TextView) child).getTag();
				int sectionPos = -1;

				// "#" jumps to the first entry starting with a digit
				if (section.compareTo("#") == 0)
				{
					// Tries "0" through "9" and jumps to the first digit that has a position. If
					// no digit has one, it falls back to looking up "#" itself.
					for (int n = 0; n < 10; n++)
					{
						section = _numIndex.substring(n, n + 1);
						sectionPos = _listView.getPositionForSliderSection(section);

						if (sectionPos > -1)
						{
							_listView.setShowLetter("#");
							_listView.setSelectionFromTop(sectionPos, 0);

							return true;
						}
					}
					section = "#";
				}

				sectionPos = _listView.getPositionForSliderSection(section);

				if (sectionPos > -1)
				{
					_listView.setShowLetter(section);
					_listView.setSelectionFromTop(sectionPos, 0);

					return true;
				}
			}
		}

		// Also returned when nothing matched, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * Sets a LinearLayout's height from a fixed 128 pixels. With fadeIn false the height grows
	 * from 0 to 128, and with fadeIn true it shrinks from 128 to 0. For example, at
	 * interpolatedTime 0.25 the height is 32 or 96.
	 */
	public static class AnimatedLinearLayout extends Animation
	{
		LinearLayout _ll;
		int _initialHeight;
		boolean _fadeIn;

		public AnimatedLinearLayout(LinearLayout ll, boolean fadeIn)
		{
			_ll = ll;
			_initialHeight = 128;
			_fadeIn = fadeIn;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			int newHeight;

			newHeight = (int) (_initialHeight * interpolatedTime);

			if (_fadeIn)
			{
				newHeight = (_initialHeight - newHeight);
			}

			// Writing the layout params and requesting layout on each frame is what resizes the
			// view.
			_ll.getLayoutParams().height = newHeight;
			_ll.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds()
		{
			return true;
		}
	}
}
