package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForAlbum;

/** Browsing containers, albums and tracks, level by level. */
public class BrowseTest extends AppHarness
{
	@Test
	public void browsesLevelsAndComesBack() throws Exception
	{
		connect(RENDERER);
		// 14 rows: the header, the folders Empty, Many and Music, and the ten loose tracks.
		waitFor("the root's folders and tracks", () -> list().getCount() == 14);

		// 46 children come in pages of 40.
		open("Many");
		// 47 is the header plus all 46 folders, so it holds only once the second page is in.
		waitFor("all pages", () -> list().getCount() == 47);
		// The back button names the level above.
		assertEquals("Root", ((Button) screen().getView().findViewById(R.id.button_back)).getText().toString());
		screen().getView().findViewById(R.id.button_back).performClick();
		shown("Root");

		open("Music", "Artist A");
		// Position 1 is the first entry after the header; Artist A holds one album.
		MusicDisplayForAlbum album = (MusicDisplayForAlbum) list().getItemAtPosition(1);
		assertEquals("Album One", album.AlbumName);
		assertTrue(album.AlbumArtUri.toString().endsWith("cover.png"));

		open("Album One");
		View screen = screen().getView();
		assertEquals("Album One", ((TextView) screen.findViewById(R.id.album_title)).getText().toString());
		assertEquals("Artist A", ((Button) screen.findViewById(R.id.button_back)).getText().toString());
		assertEquals("Root/Music/Artist A/Album One", MainActivity.getUpnpPath().getFullPath());
		// The album art comes through the image loader (the 64 px cover, not the placeholder).
		ImageView art = screen.findViewById(R.id.imageview_album);
		waitFor("the album art", () -> {
			Drawable drawable = art.getDrawable();
			return drawable != null && drawable.getIntrinsicWidth() == 64;
		});

		ListView tracks = list();
		// The header and the three tracks.
		assertEquals(4, tracks.getCount());
		View row = tracks.getAdapter().getView(1, null, tracks);
		assertEquals("1", text(row, R.id.tracknr));
		assertEquals("First", text(row, R.id.label));
		assertEquals("Artist A", text(row, R.id.artist));
		// The file "01 First" shows as track 1 titled First, and its 6 s as 0:06.
		assertEquals("0:06", text(row, R.id.time));

		// Back pops this screen and takes Album One off the path.
		activity.onBackPressed();
		shown("Artist A");
		assertEquals("Root/Music/Artist A", MainActivity.getUpnpPath().getFullPath());
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
