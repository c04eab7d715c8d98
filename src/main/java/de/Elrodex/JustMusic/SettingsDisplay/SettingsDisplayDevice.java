/*
 * Wraps a Cling UPnP device as a settings entry labelled with its friendly name, starting
 * unselected.
 */
package de.Elrodex.JustMusic.SettingsDisplay;

import org.fourthline.cling.model.meta.Device;

public class SettingsDisplayDevice extends SettingsDisplayBase {
    //region Variables
    public Device Device;
    //endregion
    //region Constructor
    public SettingsDisplayDevice(Device device) {
        super(device.getDetails().getFriendlyName());
        this.Device = device;
    }
    //endregion
}
