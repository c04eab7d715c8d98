/*
 * Holds one volume and one mute flag for the renderer, ignoring the instance ID and channel name
 * of every call, and prints each change to standard output.
 */
package devices;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;

/**
 * STAND-IN RenderingControl of a stand-in MediaRenderer: keeps its volume (0 to 100) and mute.
 */
public class RenderingControl extends AbstractAudioRenderingControl
{
	private final String name;
	private long volume = 50;
	private boolean mute;

	public RenderingControl(String name)
	{
		this.name = name;
	}

	@Override
	public synchronized boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName)
	{
		return mute;
	}

	@Override
	public synchronized void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
	{
		mute = desiredMute;
		System.out.println(name + ": SetMute " + mute);
	}

	@Override
	public synchronized UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
	{
		return new UnsignedIntegerTwoBytes(volume);
	}

	@Override
	public synchronized void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
	{
		volume = desiredVolume.getValue();
		System.out.println(name + ": SetVolume " + volume);
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds()
	{
		return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
	}

	@Override
	protected Channel[] getCurrentChannels()
	{
		return new Channel[] { Channel.Master };
	}
}
