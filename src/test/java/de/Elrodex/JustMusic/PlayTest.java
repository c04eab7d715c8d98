/*
 * Tests playback against the renderers. A tapped track goes out with SetAVTransportURI and Play,
 * and the app follows the renderer's metadata and play position. After the plain renderer stops at
 * a track's end, the app sends the next track itself; a gapless renderer instead gets each
 * following track queued with SetNextAVTransportURI. Two tests use Loose 3, which has no artist:
 * once tapped, and once set on the renderer by another control point without metadata.
 */
package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.types.UDAServiceId;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.junit.Test;

import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayBase;
import de.Elrodex.Upnp.UpnpControlPoint;

/** A tapped track plays on the renderer, and the next one follows it. */
public class PlayTest extends AppHarness
{
	/** Taps the first track of Album One, with that renderer chosen. */
	ListView playFirstTrack(String renderer) throws Exception
	{
		connect(renderer);
		open("Music", "Artist A", "Album One");
		ListView tracks = list();
		// Position 1 is Album One's first track, First; the assert right after checks that the
		// list marks it as playing before anything is awaited.
		tracks.performItemClick(null, 1, 0);
		assertTrue(((MusicDisplayBase) tracks.getItemAtPosition(1)).Playing);
		return tracks;
	}

	@Test
	public void nextTrackPlaysAfterStopOnPlainRenderer() throws Exception
	{
		ListView tracks = playFirstTrack(RENDERER);

		waitForLog(RENDERER + ": SetAVTransportURI http://", "01+First.wav");
		waitForLog(RENDERER + ": Play", "");
		// The renderer's metadata names the track the app follows.
		waitFor("the current track", () -> UpnpControlPoint.getInstance().getMusicTrack() != null);
		assertEquals("First", UpnpControlPoint.getInstance().getMusicTrack().getTitle());
		waitFor("the play position to move", () -> UpnpControlPoint.getInstance().getRelativeTime() >= 2);

		// The renderer logs this when its clock passes the duration given in the track's metadata
		// and no next URI is set.
		waitForLog(RENDERER + ": end of track, stopped", "");
		waitFor("the second track marked", () -> ((MusicDisplayBase) tracks.getItemAtPosition(2)).Playing
				&& !((MusicDisplayBase) tracks.getItemAtPosition(1)).Playing);
		// SetAVTransportURI for Second appears exactly once, sent by the app after the stop.
		assertEquals(1, logged(RENDERER + ": SetAVTransportURI", "02+Second.wav"));
	}

	@Test
	public void trackWithoutArtistOrImportUriPlays() throws Exception
	{
		connect(RENDERER);
		ListView tracks = list();
		tap("Loose 3");
		waitForLog(RENDERER + ": SetAVTransportURI http://", "Loose+3.wav");
		waitFor("the current track", () -> UpnpControlPoint.getInstance().getMusicTrack() != null
				&& UpnpControlPoint.getInstance().getMusicTrack().getTitle().equals("Loose 3"));
		// The half second lets the list update before its Playing mark is checked.
		idle(500);
		assertTrue(((MusicDisplayBase) tracks.getItemAtPosition(position(tracks, "Loose 3"))).Playing);

		screen().getView().findViewById(R.id.buttonShowPanel).performClick();
		assertEquals("Loose 3", ((TextView) view(R.id.track_title)).getText().toString());
		// The missing artist is shown as a dash.
		assertEquals("-", ((TextView) view(R.id.artist_name)).getText().toString());
	}

	@Test
	public void trackSetElsewhereWithoutMetadataIsMarked() throws Exception
	{
		connect(RENDERER);
		ListView tracks = list();
		waitFor("Loose 3 listed", () -> position(tracks, "Loose 3") > 0);
		MusicDisplayBase loose = (MusicDisplayBase) tracks.getItemAtPosition(position(tracks, "Loose 3"));

		// Another control point gives the renderer a track with no DIDL metadata; the app reads
		// the track from the media itself, which here has no embedded picture.
		Field service = UpnpControlPoint.class.getDeclaredField("upnpService");
		service.setAccessible(true);
		AndroidUpnpService upnp = (AndroidUpnpService) service.get(UpnpControlPoint.getInstance());
		upnp.getControlPoint().execute(new SetAVTransportURI(upnp.getRegistry().getDevice(new UDN(udn(RENDERER)), true)
				.findService(new UDAServiceId("AVTransport")), loose.URL, null) {
			// The failure callback is left empty because the test waits for the renderer's log
			// line instead.
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
			{
			}
		});
		waitForLog(RENDERER + ": SetAVTransportURI http://", "Loose+3.wav");
		waitFor("Loose 3 marked", () -> loose.Playing);
	}

	@Test
	public void gaplessRendererGetsNextTrackQueued() throws Exception
	{
		ListView tracks = playFirstTrack(GAPLESS_RENDERER);

		waitForLog(GAPLESS_RENDERER + ": SetNextAVTransportURI ", "02+Second.wav");
		waitForLog(GAPLESS_RENDERER + ": end of track, next ", "02+Second.wav");
		waitFor("the second track marked", () -> ((MusicDisplayBase) tracks.getItemAtPosition(2)).Playing);
		// The renderer moved on by itself: the app sent no new URI, but queues the next track.
		assertEquals(1, logged(GAPLESS_RENDERER + ": SetAVTransportURI", ""));
		// Once the renderer has moved on to Second, the app queues Third.
		waitForLog(GAPLESS_RENDERER + ": SetNextAVTransportURI ", "03+Third.wav");
		// Nothing follows the last track.
		waitForLog(GAPLESS_RENDERER + ": end of track, next ", "03+Third.wav");
		waitFor("the last track marked", () -> ((MusicDisplayBase) tracks.getItemAtPosition(3)).Playing);
		idle(3000);
		// Only two URIs are queued, Second and Third; nothing more follows during the three idle
		// seconds after the last track.
		assertEquals(2, logged(GAPLESS_RENDERER + ": SetNextAVTransportURI ", ""));
	}
}
