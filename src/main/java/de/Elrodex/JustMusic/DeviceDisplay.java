/*
 * Wraps a Cling Device with a selection flag so it can be listed and compared. Two wrappers are
 * equal when their devices' UDN identifier strings match, and toString shows the device's display
 * string.
 */
package de.Elrodex.JustMusic;

import org.fourthline.cling.model.meta.Device;

class DeviceDisplay
{

    Device device;
    /**
     * Boxed and initialised to false, so getIsSelected returns null only if null is passed to
     * setIsSelected.
     */
    Boolean _selected = false;

    public DeviceDisplay()
    {
    }

    public DeviceDisplay(Device device)
    {
        this.device = device;
    }

    public Device getDevice()
    {
        return device;
    }

    public Boolean getIsSelected()
    {
        return _selected;
    }

    public void setIsSelected(Boolean value)
    {
        this._selected = value;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if (this == o)
        {
            result = true;
        } else
        {
            if (o == null || getClass() != o.getClass())
            {
                result = false;
            } else if (device == null || ((DeviceDisplay) o).getDevice() == null)
            {
                // An entry without a device equals only another entry without one.
                result = device == ((DeviceDisplay) o).getDevice();
            } else
            {
                DeviceDisplay that = (DeviceDisplay) o;

                // Only the UDN identifier string is compared, so distinct Device objects that
                // carry the same UDN are equal.
                if (device.getIdentity().getUdn().getIdentifierString().compareTo(that.getDevice().getIdentity().getUdn().getIdentifierString()) == 0)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        return (device != null ? device.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return device.getDisplayString();
    }

}
