/*
 * Callbacks that receive UPnP DIDL browse results and track update signals.
 */
package de.Elrodex.Upnp;

import org.fourthline.cling.support.model.DIDLContent;

public interface UpnpBrowseListener
{
    void receivedBrowseResult(DIDLContent result, final int updateId, final boolean startOfNavigation);
    void UpdateTrack();
}
