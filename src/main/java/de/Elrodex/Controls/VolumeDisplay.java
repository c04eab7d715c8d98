/*
 * Draws the UPnP control point's current volume as a row of white bars, and fades the view in or
 * out by animating its alpha. FadeIn and FadeOut share the two animator fields: each cancels the
 * other's running animator before starting its own. onAnimationEnd clears the field of whichever
 * animator finished, so a null field means no fade of that kind is running.
 */
package de.Elrodex.Controls;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.Elrodex.Upnp.UpnpControlPoint;

public class VolumeDisplay extends RelativeLayout implements Animator.AnimatorListener
{

    static private Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    Animator animatorFadeIn = null;
    Animator animatorFadeOut = null;

    static
    {
        PAINT.setColor(Color.WHITE);
    }

    public VolumeDisplay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VolumeDisplay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Nothing is drawn in the layout editor or after the control point has shut down, since
        // the volume is read from its singleton.
        if (!getRootView().isInEditMode() && !UpnpControlPoint.isShutDown())
        {
            int volume = UpnpControlPoint.getInstance().getVolume();

            // Fifty slots span the width minus a 40 px margin on each side, so a 580 px wide
            // canvas gives hStep 10.
            float hStep = (canvas.getWidth() - 80) / 50f;
            float Top = (canvas.getHeight() - 20 - 60) / 2;

            float VolScreen = volume / 2f;

            // One bar is drawn per two volume steps, rounded up by the float compare: volume 7
            // gives 3.5 and draws bars 0 to 3, each ending 3 px short of its slot to leave a gap.
            for (int i = 0; i < VolScreen; i++)
            {
                canvas.drawRect(40 + (i * hStep), Top, 40 + (i + 1) * hStep - 3, 60, PAINT);
            }
        }
    }

    public void FadeIn()
    {
        // A running fade-in or an already opaque view makes this a no-op, so repeated calls do not
        // restart the fade.
        if (animatorFadeOut != null
                || (animatorFadeIn == null && this.getAlpha() < 1))
        {
            if (animatorFadeOut != null)
            {
                animatorFadeOut.cancel();
                animatorFadeOut = null;
            }

            animatorFadeIn = ObjectAnimator.ofFloat(this, "Alpha", this.getAlpha(), 1f);
            animatorFadeIn.setDuration(200);
            animatorFadeIn.addListener(this);
            animatorFadeIn.start();
        }
    }

    public void FadeOut()
    {
        if (animatorFadeIn != null
                || (animatorFadeOut == null && this.getAlpha() > 0))
        {
            this.bringToFront();

            if (animatorFadeIn != null)
            {
                animatorFadeIn.cancel();
                animatorFadeIn = null;
            }

            animatorFadeOut = ObjectAnimator.ofFloat(this, "Alpha", this.getAlpha(), 0f);
            animatorFadeOut.setDuration(400);
            animatorFadeOut.addListener(this);
            animatorFadeOut.start();
        }
    }

    public boolean IsVisible()
    {
        return (this.getAlpha() > 0);
    }

    @Override
    public void onAnimationStart(Animator animation)
    {

    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if (animation == animatorFadeIn)
        {
            animatorFadeIn = null;
        }

        if (animation == animatorFadeOut)
        {
            animatorFadeOut = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }
}
