package de.Elrodex.JustMusic.SettingsDisplay;

/**
 * Adds a Key to a named, initially unselected settings entry.
 */
public class SettingsDisplay extends SettingsDisplayBase {
    //region Variables
    public String Key;
    //endregion
    //region Constructor
    public SettingsDisplay(String name, String key) {
        super(name);
        this.Key = key;
    }
    //endregion
}
