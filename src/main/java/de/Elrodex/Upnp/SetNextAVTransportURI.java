package de.Elrodex.Upnp;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Queues the track that a renderer plays after the current one (AVTransport
 * SetNextAVTransportURI on instance 0), for gapless playback.
 */
public abstract class SetNextAVTransportURI extends ActionCallback
{
	protected SetNextAVTransportURI(Service service, String uri, String metadata)
	{
		super(new ActionInvocation(service.getAction("SetNextAVTransportURI")));

		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("NextURI", uri);
		getActionInvocation().setInput("NextURIMetaData", metadata);
	}

	@Override
	public void success(ActionInvocation invocation)
	{
	}
}
