/*
 * Plays the first track of Artist B's Best Of album, opens the control panel and checks its texts
 * and button states. It then drives seek, volume, mute, next, stop, play and pause through the
 * panel. Each action is confirmed by the line the renderer prints for it, and back finally closes
 * the panel.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import de.Elrodex.Upnp.UpnpControlPoint;

/** The control panel shows the track and drives the renderer. */
public class ControlPanelTest extends AppHarness
{
	@Test
	public void panelShowsTrackAndControlsRenderer() throws Exception
	{
		connect(RENDERER);
		open("Music", "Artist B", "Best Of");
		// Position 1 is the album's first track: the panel below shows Intro, with previous
		// disabled.
		list().performItemClick(null, 1, 0);
		waitFor("playing", () -> UpnpControlPoint.getInstance().getTransportState() == UpnpControlPoint.eTransportState.Playing
				&& UpnpControlPoint.getInstance().getMusicTrack() != null);

		screen().getView().findViewById(R.id.buttonShowPanel).performClick();
		assertTrue(activity.ControlPanel.isExpanded);
		View play = view(R.id.buttonPlay), pause = view(R.id.buttonPause), stop = view(R.id.buttonStop);
		View prev = view(R.id.buttonPrev), next = view(R.id.buttonNext), mute = view(R.id.buttonMute);
		SeekBar position = view(R.id.seekBarPosition);
		waitFor("the first track", () -> text(R.id.track_title).equals("Intro") && position.getMax() == 60
				&& !play.isEnabled() && pause.isEnabled() && stop.isEnabled() && !prev.isEnabled() && next.isEnabled());
		assertEquals("Artist B", text(R.id.artist_name));
		assertEquals("Best Of", text(R.id.album_title));

		// The bar's maximum is 60, so half-way is 30 and the renderer must log Seek 00:00:30.
		drag(position, 0.5f);
		waitForLog(RENDERER + ": Seek 00:00:30", "");
		// The volume bar is logarithmic: its middle is volume 10.
		drag(view(R.id.seekBarVolume), 0.5f);
		waitForLog(RENDERER + ": SetVolume 10", "");
		mute.performClick();
		waitForLog(RENDERER + ": SetMute true", "");
		waitFor("mute shown", mute::isSelected);

		next.performClick();
		waitForLog(RENDERER + ": SetAVTransportURI", "02+Outro.wav");
		waitFor("the last track", () -> text(R.id.track_title).equals("Outro") && prev.isEnabled() && !next.isEnabled());

		// A stop by the user is no end of track: nothing plays next.
		stop.performClick();
		waitForLog(RENDERER + ": Stop", "");
		waitFor("play enabled", () -> play.isEnabled() && !pause.isEnabled());
		idle(3000);
		// The two URIs are Intro's and Outro's; a third would mean the stop had started another
		// track.
		assertEquals(2, logged(RENDERER + ": SetAVTransportURI", ""));

		play.performClick();
		waitFor("playing again", () -> pause.isEnabled());
		pause.performClick();
		waitForLog(RENDERER + ": Pause", "");

		activity.onBackPressed();
		assertFalse(activity.ControlPanel.isExpanded);
	}

	String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/** Touches the bar at that fraction of its track and lets go. */
	static void drag(SeekBar bar, float fraction)
	{
		// x skips the left padding and scales the inner width: on a bar 200 px wide with 10 px
		// padding each side, 0.5 gives 10 + 0.5 * 180 = 100.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// The up event is 10 ms after the down, at the same point, so the bar gets a tap at x
		// rather than a slide.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}
}
