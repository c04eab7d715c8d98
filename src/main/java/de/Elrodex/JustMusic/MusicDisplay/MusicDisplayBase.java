/*
 * Holds one browsable music entry: an ID, a URL, a child count and selected, playing and animate
 * flags. Equality, hashing and display text all come from the ID alone.
 */
package de.Elrodex.JustMusic.MusicDisplay;

public class MusicDisplayBase {
    //region Values
    public String               ID;
    public String               URL;
    public Boolean              Selected    = false;
    public Boolean              Playing     = false;
    public Boolean              Animate     = false;
    public int                  ChildCount  = 0;
    //endregion
    //region Constructor
    public MusicDisplayBase(String id, String url, int childCount)
    {
        this.ID         = id;
        this.URL        = url;
        this.ChildCount = childCount;
    }
    //endregion

    //region Implementation
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a base instance, even when
        // both have the same ID.
        if (o == null || getClass() != o.getClass()) return false;

        MusicDisplayBase that = (MusicDisplayBase) o;
        // Only the ID decides equality, matching hashCode, so entries that differ in URL, flags or
        // child count still compare equal.
        if (this.ID.compareTo(that.ID)!=0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return ID != null ? ID.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return ID;
    }
    //endregion
}
