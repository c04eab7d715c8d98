/*
 * Callback reporting a change of mute state with the new value.
 */
package de.Elrodex.Upnp;

public interface UpnpControlListener
{
    void muteChanged(final boolean muted);
}
