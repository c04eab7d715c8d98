/*
 * Simulates a transport on the wall clock, ignoring every instanceId. The three info queries,
 * pause and seek first call update, which adds the time since startedAt to the position. At the
 * end of the track, update either loads the queued URI or stops.
 */
package devices;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DeviceCapabilities;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.StorageMedium;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportSettings;
import org.fourthline.cling.support.model.TransportState;

/**
 * STAND-IN AVTransport of a stand-in MediaRenderer. It plays nothing audible: it keeps the current
 * URI and its metadata, the transport state and a play position that runs with real time while
 * playing, up to the length given by the metadata's res duration. At the end of a track the
 * gapless renderer moves on to the next URI if one was set; otherwise the renderer stops.
 */
public class AVTransport extends AbstractAVTransportService
{
	private final String name;
	private final boolean gapless;

	private String uri;
	private String metadata;
	private String nextUri;
	private String nextMetadata;
	private TransportState state = TransportState.NO_MEDIA_PRESENT;
	private long durationMs;
	/**
	 * Play position in ms at the time startedAt (ms since the epoch).
	 */
	private long positionMs;
	private long startedAt;

	public AVTransport(String name, boolean gapless)
	{
		this.name = name;
		this.gapless = gapless;
	}

	private void log(String action)
	{
		System.out.println(name + ": " + action);
	}

	/**
	 * Brings the play position up to now, and handles the end of the track.
	 */
	private void update()
	{
		if (state != TransportState.PLAYING)
		{
			return;
		}
		long now = System.currentTimeMillis();
		positionMs += now - startedAt;
		startedAt = now;
		if (durationMs > 0 && positionMs >= durationMs)
		{
			positionMs -= durationMs;
			if (gapless && nextUri != null)
			{
				load(nextUri, nextMetadata);
				nextUri = null;
				nextMetadata = null;
				log("end of track, next " + uri);
			}
			else
			{
				state = TransportState.STOPPED;
				positionMs = 0;
				log("end of track, stopped");
			}
		}
	}

	private void load(String uri, String metadata)
	{
		this.uri = uri;
		this.metadata = metadata;
		try
		{
			durationMs = ModelUtil.fromTimeString(new DIDLParser().parse(metadata).getItems().get(0).getFirstResource().getDuration()) * 1000;
		}
		catch (Exception e)
		{
			durationMs = 0;
		}
	}

	private static String time(long ms)
	{
		return ModelUtil.toTimeString(ms / 1000);
	}

	@Override
	public synchronized void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
	{
		load(currentURI, currentURIMetaData);
		state = TransportState.STOPPED;
		positionMs = 0;
		log("SetAVTransportURI " + currentURI);
	}

	@Override
	public synchronized void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
	{
		nextUri = nextURI;
		nextMetadata = nextURIMetaData;
		log("SetNextAVTransportURI " + nextURI);
	}

	@Override
	public synchronized MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId)
	{
		update();
		if (uri == null)
		{
			return new MediaInfo();
		}
		return new MediaInfo(uri, metadata, nextUri, nextMetadata, new UnsignedIntegerFourBytes(1), time(durationMs), StorageMedium.NETWORK);
	}

	@Override
	public synchronized TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId)
	{
		update();
		return new TransportInfo(state);
	}

	@Override
	public synchronized PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId)
	{
		update();
		if (uri == null)
		{
			return new PositionInfo();
		}
		return new PositionInfo(1, time(durationMs), metadata, uri, time(positionMs), time(positionMs), Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId)
	{
		return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
	}

	@Override
	public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId)
	{
		return new TransportSettings();
	}

	@Override
	public synchronized void stop(UnsignedIntegerFourBytes instanceId)
	{
		if (uri != null)
		{
			state = TransportState.STOPPED;
			positionMs = 0;
		}
		log("Stop");
	}

	@Override
	public synchronized void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException
	{
		if (uri == null)
		{
			throw new AVTransportException(ErrorCode.ACTION_FAILED, "no media");
		}
		if (state != TransportState.PLAYING)
		{
			state = TransportState.PLAYING;
			startedAt = System.currentTimeMillis();
		}
		log("Play");
	}

	@Override
	public synchronized void pause(UnsignedIntegerFourBytes instanceId)
	{
		update();
		if (state == TransportState.PLAYING)
		{
			state = TransportState.PAUSED_PLAYBACK;
		}
		log("Pause");
	}

	@Override
	public synchronized void seek(UnsignedIntegerFourBytes instanceId, String unit, String target)
	{
		update();
		// The unit argument is ignored and target is always read as a time, while a standard Seek
		// also accepts other units such as track numbers.
		positionMs = ModelUtil.fromTimeString(target) * 1000;
		startedAt = System.currentTimeMillis();
		log("Seek " + target);
	}

	@Override
	public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException
	{
		throw new AVTransportException(ErrorCode.ACTION_FAILED, "not supported");
	}

	/**
	 * Next and Previous fail here with ACTION_FAILED, although the UPnP AVTransport standard makes
	 * both required actions.
	 */
	@Override
	public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException
	{
		throw new AVTransportException(ErrorCode.ACTION_FAILED, "not supported");
	}

	@Override
	public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException
	{
		throw new AVTransportException(ErrorCode.ACTION_FAILED, "not supported");
	}

	@Override
	public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException
	{
		throw new AVTransportException(ErrorCode.ACTION_FAILED, "not supported");
	}

	@Override
	public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) throws AVTransportException
	{
		throw new AVTransportException(ErrorCode.ACTION_FAILED, "not supported");
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds()
	{
		return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
	}

	@Override
	protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId)
	{
		// No transport action is reported as available, whatever the state.
		return new TransportAction[0];
	}
}
