/*
 * A FrameLayout that paints a blurred copy of the main screen behind its own content, offset by
 * the view's position. initView must supply the Activity first, because cacheScreen looks up
 * R.id.main_layout through it. cacheScreen and cacheBitmapDrawable shrink their source to 1/8,
 * blur it, copy it into the reused _screenBlur bitmap and paint the view's background over it.
 * onDraw stretches that bitmap back by 8 and offsets it by the view's position, and setX and setY
 * invalidate so the offset is redrawn as the view moves.
 */
package de.Elrodex.Controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.Elrodex.JustMusic.R;

public class FrameLayoutForAnimation extends FrameLayout
{
	protected Activity _activity;
	Bitmap _screenBlur;

	public FrameLayoutForAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public void initView(Activity activity)
	{
		this._activity = activity;
	}

	@SuppressLint("NewApi")
	public float getXFraction()
	{
		int width = this.getWidth();

		// With width 0 the raw x is returned rather than a fraction.
		return ((width == 0) ? this.getX() : this.getX() / this.getWidth());
	}

	@SuppressLint("NewApi")
	public void setXFraction(float xFraction)
	{
		int width = this.getWidth();

		// Before layout the width is 0, so the view is put at x = -9999. Otherwise, fraction 0.5
		// with width 400 gives x 200.
		this.setX((width > 0) ? (xFraction * width) : -9999);
	}

	@Override
	public void setY(float y)
	{
		super.setY(y);

		invalidate();
	}

	@Override
	public void setX(float x)
	{
		super.setX(x);

		invalidate();
	}

	@SuppressLint("NewApi")
	public void setHeight(float height)
	{
		// Negative heights clamp to 0. The cast requires the parent to supply FrameLayout params.
		if (height < 0)
		{
			height = 0;
		}

		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.height = (int) height;
		setLayoutParams(lp);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();

		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		// the cached blur is stored at 1/8 scale, so it is stretched back up while offset by this view's position
		if (_screenBlur != null)
		{
			canvas.drawBitmap(_screenBlur, new Rect(0, 0, _screenBlur.getWidth(), _screenBlur.getHeight()), new Rect((int) -getX(), (int) -getY(), (int) -getX() + _screenBlur.getWidth() * 8, (int) -getY() + _screenBlur.getHeight() * 8), paint);
		}

		super.onDraw(canvas);
	}

	public void cacheScreen(int overlayColor)
	{
		View screen = this._activity.findViewById(R.id.main_layout);

		// getDrawingCache returns a bitmap only while the cache is enabled, so it is switched on
		// around the read and off again at the end.
		screen.setDrawingCacheEnabled(true);

		Bitmap bmScreen = screen.getDrawingCache();

		// The blur runs on a 1/8 copy, e.g. 1080x1920 becomes 135x240, which onDraw stretches back
		// by 8.
		bmScreen = FastBlur.doBlur(Bitmap.createScaledBitmap(bmScreen, bmScreen.getWidth() / 8, bmScreen.getHeight() / 8, true), 8, true);

		if (_screenBlur == null)
		{
			// Allocated on the first call only. Later calls draw into the same bitmap.
			_screenBlur = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(_screenBlur);
		Paint paint = new Paint();

		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(bmScreen, new Rect(0, 0, screen.getRight() / 8, screen.getBottom() / 8), new Rect(0, 0, screen.getRight() / 8, screen.getBottom() / 8), paint);

		// An overlay colour of 0 skips the tint. Any other colour is painted over the whole
		// bitmap.
		if (overlayColor != 0)
		{
			paint.setColor(overlayColor);
			canvas.drawPaint(paint);
		}

		Drawable backgroundDrawable = getBackground();

		// The view's background is drawn on top of the blur, so it becomes part of the cached
		// image, and a background must be set.
		backgroundDrawable.draw(canvas);

		screen.setDrawingCacheEnabled(false);
	}

	public void cacheBitmapDrawable(Drawable overlayBitmap)
	{
		// Only a BitmapDrawable is used, and any other drawable leaves the cache unchanged. It
		// gets the same 1/8 scale and blur as cacheScreen but no tint, and the screen is read only
		// for its size.
		if (overlayBitmap instanceof BitmapDrawable)
		{
			View screen = this._activity.findViewById(R.id.main_layout);
			Bitmap bmScreen = ((BitmapDrawable) overlayBitmap).getBitmap();

			bmScreen = FastBlur.doBlur(Bitmap.createScaledBitmap(bmScreen, bmScreen.getWidth() / 8, bmScreen.getHeight() / 8, true), 8, true);

			if (_screenBlur == null)
			{
				_screenBlur = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(_screenBlur);
			Paint paint = new Paint();

			paint.setFlags(Paint.FILTER_BITMAP_FLAG);

			canvas.drawBitmap(bmScreen, new Rect(0, 0, screen.getRight() / 8, screen.getBottom() / 8), new Rect(0, 0, screen.getRight() / 8, screen.getBottom() / 8), paint);

			getBackground().draw(canvas);
		}
	}
}
