package de.Elrodex.JustMusic.SettingsDisplay;

public class SettingsDisplayBase {
    //region Variables
    public String Name;
    public Boolean Selected;
    //endregion
    //region Constructor
    public SettingsDisplayBase(String name) {
        this.Name = name;
        // Every entry starts unselected; callers set Selected afterwards.
        this.Selected = false;
    }
    //endregion
}
