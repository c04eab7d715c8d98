/*
 * A LinearLayout that carries a full-display ImageView holding a blurred snapshot of the main
 * screen. The image is shifted opposite to the layout's movement, so it stays fixed against the
 * screen while the layout slides. The constructor adds the image, init sizes it to the real
 * display, and updateSnapshot fills it. setBackgroundAlpha, setHeight and the x-fraction accessors
 * support property animations.
 */
package de.Elrodex.Controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.Elrodex.JustMusic.R;

@SuppressLint("NewApi")
public class LinearLayoutForAnimation extends LinearLayout
{
	/**
	 * Added in the constructor, so it precedes any children inflated from XML.
	 */
	ImageView _overlayBlurImage;

	public LinearLayoutForAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Clipping keeps the display-sized blur image inside the layout's bounds.
		this.setClipChildren(true);
		
		_overlayBlurImage = new ImageView(context);
		
		this.addView(_overlayBlurImage);
	}

	public void init(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// getRealMetrics includes the system bars, so the image covers the whole display.
		display.getRealMetrics(displaymetrics);

		_overlayBlurImage.getLayoutParams().width = displaymetrics.widthPixels;
		_overlayBlurImage.getLayoutParams().height = displaymetrics.heightPixels;	
	}

	@SuppressLint("NewApi")
	public float getXFraction()
	{
		int width = this.getWidth();

		return ((width == 0) ? this.getX() : this.getX() / this.getWidth());
	}

	@SuppressLint("NewApi")
	public void setXFraction(float xFraction)
	{
		int width = this.getWidth();

		this.setX((width > 0) ? (xFraction * width) : -9999);
	}

	@Override
	public void setY(float y)
	{
		super.setY(y);

		// The image moves by the opposite amount, so its screen position stays put. For example,
		// setY(300) places the image at -300 inside the layout.
		_overlayBlurImage.setY(-y);
	}

	@Override
	public void setX(float x)
	{
		super.setX(x);

		_overlayBlurImage.setX(-x);
	}

	public void setBackgroundAlpha(int alpha)
	{
		Drawable bgDrawable = this.getBackground();
		if (bgDrawable instanceof ColorDrawable)
		{
			ColorDrawable bgColor = (ColorDrawable) (bgDrawable);
			// Keeps the RGB of a solid colour background and replaces its alpha, e.g. 0xFF336699
			// with alpha 128 becomes 0x80336699. Other background types are left unchanged.
			setBackgroundColor(Color.argb(alpha, (bgColor.getColor() >> 16) & 0xFF, (bgColor.getColor() >> 8) & 0xFF, (bgColor.getColor() >> 0) & 0xFF));
		}
	}

	public void setHeight(float height)
	{
		if (height < 0)
		{
			height = 0;
		}

		// Negative heights clamp to 0, and the parent must supply FrameLayout params.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.height = (int) height;
		setLayoutParams(lp);
	}

	public void updateSnapshot()
	{
		// Searched among this layout and its descendants, not the whole activity, so the main
		// layout must sit inside it.
		View screen = findViewById(R.id.main_layout);
		screen.setDrawingCacheEnabled(true);

		Bitmap bmScreen = screen.getDrawingCache();

		// The snapshot is blurred at quarter scale with radius 14, e.g. 1080x1920 at 270x480, then
		// drawn back stretched to full screen size.
		bmScreen = FastBlur.doBlur(Bitmap.createScaledBitmap(bmScreen, bmScreen.getWidth() / 4, bmScreen.getHeight() / 4, true), 14, false);

		Bitmap bmBlur = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmBlur);
		Paint paint = new Paint();

		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(bmScreen, new Rect(0, 0, screen.getWidth() / 4, screen.getHeight() / 4), new Rect(0, 0, screen.getWidth(), screen.getHeight()), paint);

		BitmapDrawable bd = new BitmapDrawable(bmBlur);

		// Set as the image's background, so it scales to the display-sized image.
		_overlayBlurImage.setBackground(bd);

		screen.setDrawingCacheEnabled(false);
	}
}
