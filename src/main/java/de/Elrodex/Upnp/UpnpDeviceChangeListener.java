/*
 * Callbacks reporting Cling devices being added or removed.
 */
package de.Elrodex.Upnp;

import org.fourthline.cling.model.meta.Device;

public interface UpnpDeviceChangeListener
{
    void deviceAdded(Device device);

    void deviceRemoved(Device<?, ?, ?> device);
}
