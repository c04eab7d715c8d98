/*
 * Builds a drop-down playback panel that shows the current track, position and volume of the UPnP
 * control point, and sends the user's button and seek bar actions back to it. initView must run
 * first: it looks up the child views and the activity's overlay, wires the listeners, and starts a
 * background poller. While the panel is expanded, the poller posts UpdatePlayData to the UI thread
 * twice a second. The _trackSeek and _trackVolume flags are set while the user drags a seek bar,
 * so the poller does not move the bar under the finger. ShowPanel, HidePanel and HidePanelFast
 * slide the panel between y 0 and minus its height while fading the overlay.
 */
package de.Elrodex.JustMusic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.Elrodex.Controls.FrameLayoutForAnimation;
import de.Elrodex.Upnp.UpnpControlPoint;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.support.model.SeekMode;
import org.fourthline.cling.support.model.item.MusicTrack;

public class ControlPanel extends FrameLayoutForAnimation
{

    /**
     * Static, so every instance shares the id of the track whose details are on screen;
     * UpdatePlayData rewrites artist, album, title and art only when the current track's id
     * differs from it.
     */
    static String _id = "";
    /**
     * Read by the poller thread to decide whether to post updates, and flipped by
     * AnimateControlPanel before the slide starts.
     */
    public Boolean isExpanded = false;
    private ImageView ivAlbum;
    private TextView tvArtistName;
    private TextView tvAlbumTitle;
    private TextView tvTrackTitle;
    private ImageButton buttonStop;
    private ImageButton buttonPause;
    private ImageButton buttonPlay;
    private ImageButton buttonPrev;
    private ImageButton buttonNext;
    private ImageButton buttonMute;
    private SeekBar seekBarPosition;
    private SeekBar seekBarVolume;
    private TextView tvPlayTime;
    private View _overlay;
    private Boolean _updateDisplay;
    private ControlPanel _self;
    private boolean _trackSeek = false;
    private boolean _trackVolume = false;

    public ControlPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void initView(Activity mainActivity)
    {
        super.initView(mainActivity);

        _self = this;

        _overlay = mainActivity.findViewById(R.id.overlay);

        FrameLayoutForAnimation panelLayout = (FrameLayoutForAnimation) findViewById(R.id.osd_controlpanel);
        // Consumes every touch on the panel so taps do not fall through to the views beneath it.
        panelLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        ivAlbum = (ImageView) findViewById(R.id.imageview_album);
        tvArtistName = (TextView) findViewById(R.id.artist_name);
        tvAlbumTitle = (TextView) findViewById(R.id.album_title);
        tvTrackTitle = (TextView) findViewById(R.id.track_title);

        tvArtistName.setText("-");
        tvAlbumTitle.setText("-");
        tvTrackTitle.setText("-");

        buttonStop = (ImageButton) findViewById(R.id.buttonStop);
        buttonStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stop is sent only while playing; in any other state the click does nothing.
                if (UpnpControlPoint.getInstance().getTransportState() == UpnpControlPoint.eTransportState.Playing)
                    UpnpControlPoint.getInstance().Stop();
            }
        });

        buttonPause = (ImageButton) findViewById(R.id.buttonPause);
        buttonPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (UpnpControlPoint.getInstance().getTransportState() == UpnpControlPoint.eTransportState.Playing)
                    UpnpControlPoint.getInstance().Pause();
            }
        });

        buttonPlay = (ImageButton) findViewById(R.id.buttonPlay);
        buttonPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While playing or paused the click calls Pause; only from Stopped does it start
                // playback with Play(null, 0).
                if (UpnpControlPoint.getInstance().getTransportState() == UpnpControlPoint.eTransportState.Playing
                        || UpnpControlPoint.getInstance().getTransportState() == UpnpControlPoint.eTransportState.Paused)
                {
                    UpnpControlPoint.getInstance().Pause();
                } else if (UpnpControlPoint.getInstance().getTransportState() == UpnpControlPoint.eTransportState.Stopped)
                {
                    UpnpControlPoint.getInstance().Play(null, 0);

                }
            }
        });

        buttonPrev = (ImageButton) findViewById(R.id.buttonPrev);
        buttonPrev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpnpControlPoint.getInstance().PlayPrev();
            }
        });

        buttonNext = (ImageButton) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpnpControlPoint.getInstance().PlayNext();
            }
        });

        seekBarPosition = (SeekBar) findViewById(R.id.seekBarPosition);
        seekBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The progress is in seconds, because UpdatePlayData sets the maximum to the
                // duration and the progress to the relative time, so it is passed straight to a
                // REL_TIME seek.
                long newTime = seekBar.getProgress();

                UpnpControlPoint.getInstance().Seek(SeekMode.REL_TIME, newTime);
                _trackSeek = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                _trackSeek = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only during a drag, so the label follows the finger: toTimeString gives hours,
                // minutes and seconds, such as 00:03:25 for 205, and substring(3) drops the hours
                // to show 03:25.
                if (_trackSeek)
                {
                    String relativeTime = ModelUtil.toTimeString(progress);
                    tvPlayTime.setText(relativeTime.substring(3));
                }
            }

        });

        seekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The bar is logarithmic: volume is ten to the power of progress divided by 50, so
                // progress 0, 50 and 100 give 1, 10 and 100. The cast truncates, so progress 75
                // gives 31.6 and sends 31.
                double newVolume = seekBar.getProgress() / 50d;
                newVolume = Math.pow(10, newVolume);

                UpnpControlPoint.getInstance().setVolume((int) newVolume);
                _trackVolume = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                _trackVolume = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser excludes the poller's own setProgress calls, so only a drag sends
                // volume changes live; the final value is sent again on release.
                if (fromUser && _trackVolume)
                {
                    double newVolume = seekBar.getProgress() / 50d;
                    newVolume = Math.pow(10, newVolume);

                    UpnpControlPoint.getInstance().setVolume((int) newVolume);
                }
            }

        });
        seekBarVolume.setProgress(UpnpControlPoint.getInstance().getVolume());

        buttonMute = (ImageButton) findViewById(R.id.buttonMute);
        buttonMute.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mute is toggled from the control point's reported state, not from the button's
                // selected look.
                boolean isMute = UpnpControlPoint.getInstance().getMute();
                UpnpControlPoint.getInstance().setMute(!isMute);
            }
        });

        tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);

        _updateDisplay = true;
        // Polls every 500 ms at the lowest priority while _updateDisplay is true, until the activity
        // is destroyed. Updates are posted to the UI thread because views may only be touched
        // there, and only while the panel is expanded.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                while (_updateDisplay && !mainActivity.isDestroyed())
                {
                    if (isExpanded)
                    {
                        _self.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // UpdatePlayData queries the control point, so it runs only once a
                                // renderer is present.
                                if (UpnpControlPoint.getInstance().hasRenderer())
                                {
                                    UpdatePlayData();
                                }
                            }
                        });
                    }

                    try
                    {
                        Thread.sleep(500);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                Log.v("Time", " Exit ");
            }
        }).start();

        // Clearing the cached id makes the next UpdatePlayData redraw the track details, even if
        // the same track is still playing.
        _id = "";
    }

    public void UpdatePlayData()
    {
        MusicTrack mt = UpnpControlPoint.getInstance().getMusicTrack();

        // A null track leaves the previous details on screen; comparing against the cached id
        // limits the album art and text updates to track changes.
        if (mt != null
                && mt.getId().compareTo(_id) != 0)
        {
            ivAlbum.setImageBitmap(UpnpControlPoint.getInstance().getAlbumArt());
            tvArtistName.setText(mt.getFirstArtist() != null ? mt.getFirstArtist().getName() : "-");
            tvAlbumTitle.setText(mt.getAlbum());
            tvTrackTitle.setText(mt.getTitle());

            _id = mt.getId();
        }

        // Skipped during a position drag, so the poller overwrites neither the dragged value nor
        // the time label that onProgressChanged shows.
        if (!_trackSeek)
        {
            long secCur = UpnpControlPoint.getInstance().getRelativeTime();
            String relativeTime = ModelUtil.toTimeString(secCur);
            tvPlayTime.setText(relativeTime.substring(3));

            long secMax = UpnpControlPoint.getInstance().getDurationTime();

            // The bar is written only when its maximum or progress differs, with the long values
            // cast to int.
            if (seekBarPosition.getMax() != secMax || seekBarPosition.getProgress() != secCur)
            {
                seekBarPosition.setMax((int) secMax);
                seekBarPosition.setProgress((int) secCur);
            }
        }

        if (!_trackVolume)
        {
            double volume = UpnpControlPoint.getInstance().getVolume();
            // Inverse of the listener mapping: volume 10 becomes progress 50 and volume 100
            // becomes progress 100. Volume 0 gives negative infinity, which the int cast turns
            // into Integer.MIN_VALUE.
            volume = Math.log10(volume) * 50;

            if (seekBarVolume.getProgress() != (int) volume)
            {
                seekBarVolume.setProgress((int) volume);
            }
        }

        // Button states are refreshed on every call, not only on track changes, so they follow the
        // control point's current can answers on each poll.
        seekBarPosition.setEnabled(UpnpControlPoint.getInstance().canSeek());
        buttonPlay.setEnabled(UpnpControlPoint.getInstance().canPlay());
        buttonStop.setEnabled(UpnpControlPoint.getInstance().canStop());
        buttonPause.setEnabled(UpnpControlPoint.getInstance().canPause());
        buttonMute.setSelected(UpnpControlPoint.getInstance().getMute());
        buttonPrev.setEnabled(UpnpControlPoint.getInstance().canPlayPrev());
        buttonNext.setEnabled(UpnpControlPoint.getInstance().canPlayNext());
    }

    /**
     * ShowPanel and HidePanel guard on isExpanded because AnimateControlPanel toggles, so calling
     * either in the wrong state does nothing.
     */
    public void ShowPanel()
    {
        if (!isExpanded)
            AnimateControlPanel();
    }

    public void HidePanel()
    {
        if (isExpanded)
            AnimateControlPanel();
    }

    public void HidePanelFast()
    {
        // isExpanded is cleared before the 100 ms animation starts, so the poller stops posting on
        // its next pass and a following ShowPanel expands again.
        if (isExpanded)
        {
            isExpanded = false;

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(100);

            // Animate Property
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Y", getY(), -getHeight());
            animatorSet.play(animator);

            // Alpha
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(_overlay, "Alpha", _overlay.getAlpha(), 0);
            animatorSet.play(animatorAlpha);

            // Launch both animations
            animatorSet.start();
        }
    }

    /**
     * Toggles the panel. Expanding first refreshes its contents with UpdatePlayData and calls
     * cacheScreen(0), then slides to y 0 and fades the overlay to 1. Collapsing slides to minus
     * the height and fades the overlay to 0, both over 300 ms. Each animation starts from the
     * current y and alpha, so one that interrupts another continues from where the view is.
     */
    private void AnimateControlPanel()
    {
        int dy = 0;
        float alpha = 1;

        if (isExpanded)
        {
            dy = -getHeight();
            alpha = 0f;
        } else
        {
            UpdatePlayData();

            cacheScreen(0);
        }

        // Flipped before the animation starts, so ShowPanel and HidePanel see the new state even
        // while the slide is still running.
        isExpanded = !isExpanded;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);

        // Animate Property
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Y", getY(), dy);
        animatorSet.play(animator);

        // Alpha
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(_overlay, "Alpha", _overlay.getAlpha(), alpha);
        animatorSet.play(animatorAlpha);

        // Launch both animations
        animatorSet.start();
    }

}
