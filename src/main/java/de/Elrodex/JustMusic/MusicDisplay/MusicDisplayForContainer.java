/*
 * Adds a container name to the base entry and makes that name the only key for equality, hashing
 * and display text, in place of the inherited ID.
 */
package de.Elrodex.JustMusic.MusicDisplay;

public class MusicDisplayForContainer extends MusicDisplayBase {
    //region Variables
    public String ContainerName;
    //endregion
    //region Constructor
    public MusicDisplayForContainer(String containerName, String id, String url, int childCount)
    {
        super(id,url,childCount);
        this.ContainerName = containerName;
    }
    //endregion
    //region Implementation
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MusicDisplayForContainer that = (MusicDisplayForContainer) o;
        // Entries with different IDs, URLs or child counts but the same container name compare
        // equal.
        if (this.ContainerName.compareTo(that.ContainerName)!=0) return false;
        return true;
    }
    @Override
    public int hashCode() {
        return ContainerName != null ? ContainerName.hashCode() : 0;
    }
    @Override
    public String toString()
    {
        return this.ContainerName;
    }
    //endregion
}
