/*
 * Extends the base entry with artist name, album name and album art URI. It replaces the inherited
 * ID-based equality, hashing and display text with ones keyed on the album name.
 */
package de.Elrodex.JustMusic.MusicDisplay;

import java.net.URI;

public class MusicDisplayForAlbum extends MusicDisplayBase {
    //region Variables
    public String ArtistName;
    public String AlbumName;
    public URI AlbumArtUri;
    //endregion
    //region Constructor
    public MusicDisplayForAlbum(String artistName, String albumName, String id, String url, int childCount, URI albumArtUri)
    {
        super(id,url,childCount);
        this.ArtistName = artistName;
        this.AlbumName = albumName;
        this.AlbumArtUri = albumArtUri;
    }
    //endregion
    //region Implementation
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MusicDisplayForAlbum that = (MusicDisplayForAlbum) o;
        // Artist, ID and URL are ignored, so two albums with the same name compare equal and a
        // hash set keeps only one of them.
        if (this.AlbumName.compareTo(that.AlbumName)!=0) return false;
        return true;
    }
    @Override
    public int hashCode() {
        return AlbumName != null ? AlbumName.hashCode() : 0;
    }
    @Override
    public String toString()
    {
        return this.AlbumName;
    }
    //endregion
}
