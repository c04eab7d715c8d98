package de.Elrodex.JustMusic.MusicDisplay;

import java.net.URI;

public class MusicDisplayForTrack extends MusicDisplayBase {
    //region Variables
    public String IdCompare;
    public String AlbumName;
    public String ArtistName;
    public String TrackName;
    public Integer TrackNr;
    public String Time;
    public URI AlbumArtUri;
    public String MetaData;
    //endregion
    //region Constructor
    public MusicDisplayForTrack(String albumName, String artistName, String trackName, int trackNr, String time, String id,String url, URI albumArtUri, String metaData)
    {
        // Tracks always pass zero as the child count.
        super(id,url,0);
        this.AlbumName = albumName;
        this.ArtistName = artistName;
        this.TrackName = trackName;
        this.TrackNr = trackNr;
        // Only a 12-character duration is trimmed: the fraction and the leading zeros of hours and
        // minutes go, so "00:03:25.000" becomes "3:25" and "01:13:25.000" "1:13:25"; any other
        // length, or null, gives an empty string.
        if (time!= null && time.length()==12) {
            this.Time = time.substring(0, 8).replaceFirst("^[0:]{1,4}", "");
        }
        else
        {
            this.Time = "";
        }
        this.AlbumArtUri = albumArtUri;
        this.MetaData = metaData;
    }
    //endregion
    //region Implementation
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MusicDisplayForTrack that = (MusicDisplayForTrack) o;

        // Equality uses TrackName only, not ID or album.
        if (this.TrackName.compareTo(that.TrackName)!=0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return TrackName != null ? TrackName.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return this.TrackName;
    }
    //endregion
}
