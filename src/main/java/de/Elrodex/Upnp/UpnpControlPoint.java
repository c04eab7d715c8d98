/*
 * Acts as the app's single UPnP control point. A background thread binds the Cling Android service
 * and then polls the selected renderer about once a second for position, transport state, media
 * info and mute. Registry callbacks and preference changes pick the active media server and
 * renderer by their stored UDNs. Browsing goes to the server's ContentDirectory; playback commands
 * go to the renderer's AVTransport and RenderingControl services and usually block on the shared
 * _waiting flag until their callback clears it. Device listeners hear of devices coming and going,
 * Activity listeners on their UI thread, while getInstance and shutdownInstance create and end the
 * instance and its polling thread.
 */
package de.Elrodex.Upnp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayBase;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForContainer;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForTrack;
import de.Elrodex.JustMusic.MusicFragment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceId;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.SeekMode;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.renderingcontrol.callback.GetMute;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Once the service connects, the instance is registered as the Cling registry's listener, so the
 * remote and local add/remove callbacks below route into deviceAdded and deviceRemoved.
 */
public class UpnpControlPoint extends DefaultRegistryListener {

    /**
     * Set by serviceConnection when binding completes and cleared on disconnect. It is null during
     * the first second after construction and whenever unbound, which Scan and
     * addDeviceChangeListener check for.
     */
    private AndroidUpnpService upnpService;
    
    // Track activity for change add/removal
	private List<UpnpDeviceChangeListener> _listenerArray = new CopyOnWriteArrayList<UpnpDeviceChangeListener>();

	/**
	 * Cleared by the Browse callback or failure in getInternalBaseContainerID; that method sleeps
	 * in 10 ms steps while it stays true.
	 */
	private static boolean _baseContainerLoop;
	/**
	 * Child container whose title matched in the latest getInternalBaseContainerID request, or
	 * null when none matched.
	 */
	static private Container _resultContainer;

	/**
	 * Controls the polling thread's loop: shutdownInstance sets it false, which ends the loop and
	 * unbinds the service, and getInstance sets it true again for a new instance.
	 */
	private static Boolean cpRunning = true;
	/**
	 * Reported by isShutDown; true from shutdownInstance until getInstance creates a new instance.
	 */
	private static Boolean cpShutdown = false;
	
	/**
	 * Guards _activeServer while it is assigned or used to build a ContentDirectory request.
	 */
	static final Object _serverSync = new Object();
	/**
	 * Guards _activeRenderer and the renderer commands. Play and SetNextAVTransportURI hold it for
	 * the whole request including their waits, so the polling queries block meanwhile.
	 */
	static final Object _renderSync = new Object();
	/**
	 * Guards _currentList and the scans that compare its entries with the current track.
	 */
	final static Object _listSync = new Object();
	/**
	 * Guards _playNotificationListener between setPlayNotificationListener and the getMediaInfo
	 * callback that notifies it.
	 */
	final static Object _playSync = new Object();
	
	/**
	 * Media server whose UDN matches the stored mediaserver_udn preference, or null.
	 */
	private Device _activeServer;
	/**
	 * Renderer whose UDN matches mediarenderer_udn, or null; the polling thread only queries the
	 * renderer while this is set.
	 */
	private Device _activeRenderer;
	/**
	 * List the last Play call started from; PlayNext, PlayPrev, the can-methods and the gapless
	 * hand-off index into it.
	 */
	private MusicFragment.MobileArrayAdapter _currentList;
	
	/**
	 * Told through UpdateTrack when getMediaInfo detects a new track; only acted on when it is a
	 * MusicFragment.
	 */
	UpnpBrowseListener _playNotificationListener;
	/**
	 * True when the renderer's AVTransport offers SetNextAVTransportURI; then the next track is
	 * queued ahead and a STOPPED report does not trigger PlayNext.
	 */
	private boolean _gaplessPlayback = false;
	
	/**
	 * Shared completion flag: a command sets it, its callback clears it, and the caller sleeps in
	 * 10 ms steps until then. Play, Pause, Stop, SetNextAVTransportURI and internalGetVolume all
	 * use this one flag.
	 */
	private boolean _waiting = false;
	/**
	 * Set before each polling request and cleared by its callback or failure.
	 */
	private boolean _waitingForInfo = false;
	public enum eTransportState { Stopped, Paused, Playing, NoMediaPresent };
	/**
	 * Last state learned from a command callback or from the renderer's transport info; the
	 * can-methods decide from it.
	 */
	private eTransportState _transportState = eTransportState.Stopped;
	/**
	 * Uptime in milliseconds of the last command sent; the polling thread skips its queries until
	 * 1500 ms have passed since then.
	 */
	private long _ignoreStartTime = 0;
	/**
	 * Elapsed track time in milliseconds; getRelativeTime returns it in seconds. A seek to 90 s
	 * stores 90 × 1000 = 90000.
	 */
	private long _relativeTime = 0;
	/**
	 * Track duration in seconds, as last reported while the state was Playing.
	 */
	private long _durationTime = 0;
	/**
	 * Last volume read from or successfully set on the renderer; setVolume skips the request when
	 * the value is unchanged.
	 */
	private int _volume = 0;
	private boolean _mute = false;
	/**
	 * Set by a successful Stop and cleared by a successful Play, so a STOPPED report after a user
	 * stop does not advance to the next track.
	 */
	private boolean _manualStop = false;
	/**
	 * Set when Play succeeds and cleared when the renderer first reports PLAYING; while set, a
	 * STOPPED report does not call PlayNext.
	 */
	private boolean _waitForPlaying = false;
	/**
	 * Track the renderer is currently set to, built by getMediaInfo from the renderer's metadata
	 * or from the media URI; its id is the last URI segment.
	 */
	private MusicTrack _musicTrack=null;
	/**
	 * Cover of _musicTrack, decoded from its album-art URI or embedded picture, or null.
	 */
	private Bitmap _albumArt = null;
    
    // after calling the class-method shutdownInstance(), the instance is not longer usable 
    // a call to getInstance will recreate all objects and the Upnp-ControlPoint is working again 

	public void shutdownInstance() {
		
        // Stops reacting to server and renderer choices before the service is torn down.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);
        settings.unregisterOnSharedPreferenceChangeListener(prefListener);		
		// The service is bound a second after the start; leaving before that has none to stop.
		if (upnpService != null)
			upnpService.get().shutdown();
		// Ends the polling thread's loop; that thread then unbinds the service connection itself.
		cpRunning = false;
		// Drops the singleton so the next getInstance constructs a fresh instance with its own
		// polling thread and service binding.
		controlPoint = null;
		cpShutdown = true;
	}
	
	/**
	 * Forgets the current server and renderer and the devices found; deviceAdded sets them again
	 * when a device with a stored UDN answers. The search uses an MX of 3 seconds.
	 */
	public void Scan() {
        // Does nothing until the service is bound.
        if (upnpService != null) {
        	_activeServer=null;
        	_activeRenderer=null;
        	// A device still known would only be updated by its answer, without deviceAdded.
        	upnpService.getRegistry().removeAllRemoteDevices();
            upnpService.getControlPoint().search(3);
        }		
	}
	
	/**
	 * Singleton; null before the first getInstance and after shutdownInstance.
	 */
	static private UpnpControlPoint controlPoint;
	
	/**
	 * Creates the instance on first use, which registers the preference listener and starts the
	 * polling thread; later calls return the same object until shutdownInstance.
	 */
	static public UpnpControlPoint getInstance() {
		
		if (controlPoint == null) {
			
			controlPoint = new UpnpControlPoint();
			cpRunning = true;
			cpShutdown = false;
		}
		return controlPoint;
	}
	
	static public Boolean isShutDown() {
		return cpShutdown;
	}
	
	/**
	 * Boxed result; true once deviceAdded or the preference listener has matched a server.
	 */
	public Boolean hasServer() {
		return _activeServer !=null;
	}
	
	public Boolean hasRenderer() {
		return _activeRenderer !=null;
	}	
	
    /**
     * The binder delivered on connect is Cling's Android service. On connect this instance joins
     * the registry as its listener and starts a search with the default MX, so each device found
     * reaches deviceAdded.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
    	
        public void onServiceConnected(ComponentName className, IBinder service) {

            upnpService = (AndroidUpnpService) service;
            // Registers the object held in the static singleton field, which is this instance
            // while it is current.
            upnpService.getRegistry().addListener(controlPoint);
            
            upnpService.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
    
    /**
     * Reacts when another server or renderer UDN is stored: the UDN is looked up in the registry
     * and every listener is told of the device through deviceAddedInternal. The lookup can return
     * null when the registry does not hold the device yet; listeners then receive null, and
     * deviceAdded sets the field once the device answers.
     */
    private OnSharedPreferenceChangeListener prefListener = new OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,	String key) {
			
			// Other keys, such as mediarenderer_volume written by setVolume, fall through both
			// tests and change nothing.
			if (key.compareTo("mediaserver_udn") == 0)
			{
                synchronized (_serverSync) {
                	_activeServer = upnpService.getControlPoint().getRegistry().getDevice(new UDN(prefs.getString(key, "")), true);
                	Iterator<UpnpDeviceChangeListener> it = _listenerArray.iterator();
                	while (it.hasNext()) {
                		UpnpDeviceChangeListener listener = it.next();
                		deviceAddedInternal(listener,_activeServer);
                	}                    
                }				
			}
			else
			if (key.compareTo("mediarenderer_udn") == 0)
			{
				synchronized (_renderSync) {
					_activeRenderer = upnpService.getControlPoint().getRegistry().getDevice(new UDN(prefs.getString(key, "")), true);
					// Recomputed with each renderer change, so gapless behaviour follows the
					// selected device.
					_gaplessPlayback = isGapless(_activeRenderer);
                	Iterator<UpnpDeviceChangeListener> it = _listenerArray.iterator();
                	while (it.hasNext()) {
                		UpnpDeviceChangeListener listener = it.next();
                		deviceAddedInternal(listener,_activeRenderer);
                	}
				}
			}			
		}    	
    };

	/**
	 * Package-private; callers obtain the instance through getInstance.
	 */
	UpnpControlPoint() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);
        settings.registerOnSharedPreferenceChangeListener(prefListener);
		
		// Polling thread: waits a second, binds the service, then loops about once a second until
		// cpRunning turns false, and unbinds on exit.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

				try {
					Thread.sleep(1000);					
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Left within this second: there is no service to bind, nor to unbind.
				if (!cpRunning)
					return;
				// BIND_AUTO_CREATE starts the service if it is not running; serviceConnection sets
				// upnpService once it connects.
				UpnpApplication.context.bindService(new Intent(UpnpApplication.context, UpnpServiceImplFilter.class), serviceConnection, Context.BIND_AUTO_CREATE);				
		        while(cpRunning) {
		        	try {
		        		// Taken before the queries so the sleep below keeps a one-second cycle.
		        		long startTime = SystemClock.uptimeMillis();
		        		if (hasRenderer()) {
		        			// Each query checks the 1500 ms quiet window again, since a command
		        			// from another thread between two queries moves _ignoreStartTime
		        			// forward.
		        			if (SystemClock.uptimeMillis()-_ignoreStartTime>1500)
		        				getPositionInfo(null);
		        			if (SystemClock.uptimeMillis()-_ignoreStartTime>1500)
		        				getTransportInfo();
		        			if (SystemClock.uptimeMillis()-_ignoreStartTime>1500)
		        				getMediaInfo();
		        			if (SystemClock.uptimeMillis()-_ignoreStartTime>1500)
		        				internalGetMute();
		        		}
		        		// If the four queries take 300 ms, the thread sleeps 700 ms; if they take
		        		// 1000 ms or more, it loops again at once.
		        		long sleepTime = 1000-(SystemClock.uptimeMillis()-startTime);
		        		if (sleepTime>0)
		        			Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    	Log.v("Error", " >> StatusThread");
                    }		        	
		        }
		        // Reached once cpRunning is false; releases the binding made above.
		        UpnpApplication.context.unbindService(serviceConnection);
			}
		}).start();
	}
	
    /**
     * Adds the listener once, then replays every device already in the registry to it, so a
     * listener registered late still sees them. Before binding, nothing is replayed and the
     * listener hears only later discoveries.
     */
    public void addDeviceChangeListener(UpnpDeviceChangeListener listener) {
    	
    	if (!(_listenerArray.contains(listener))) {
    		_listenerArray.add(listener);
    	}
    	    	
    	if (upnpService!= null) {
            for (Device device : upnpService.getRegistry().getDevices()) {
               	deviceAddedInternal(listener,device);
            }    		
    	}
    }

    /**
     * Removing a listener that is not registered has no effect.
     */
    public void removeDeviceChangeListener(UpnpDeviceChangeListener listener) {
    	
    	_listenerArray.remove(listener);
    }
    
    /**
     * Sets the listener whose UpdateTrack runs on the UI thread when getMediaInfo detects a new
     * track.
     */
    public void setPlayNotificationListener(UpnpBrowseListener listener) {
        synchronized (_playSync) {
        	_playNotificationListener = listener;
        }    	
    }
    
	/**
	 * Discovery start, addition and the local variants all go through deviceAdded, which ignores
	 * devices not yet fully hydrated.
	 */
	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
		deviceAdded(device);
	}

	/**
	 * Failed discovery and removal both go through deviceRemoved.
	 */
	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device,Exception ex) {
		deviceRemoved(device);
	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {

		deviceAdded(device);
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		deviceRemoved(device);
	}

	@Override
	public void localDeviceAdded(Registry registry, LocalDevice device) {
		deviceAdded(device);
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		deviceRemoved(device);
	}

	/**
	 * Selects the device as active server and/or renderer when its UDN equals the stored
	 * preference (one device can match both), then informs every listener. Devices not fully
	 * hydrated are skipped entirely, listeners included.
	 */
	public void deviceAdded(final Device device) {
		
		if (device.isFullyHydrated()) {
			
			Log.v("Cling", "Add1 " + device.getDisplayString() + " - " + device.getIdentity().getUdn().getIdentifierString());
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);

			if (settings.getString("mediaserver_udn", "").compareTo(device.getIdentity().getUdn().getIdentifierString())==0) {               

                synchronized (_serverSync) {
                	_activeServer = device;
                }
			}
			
			if (settings.getString("mediarenderer_udn", "").compareTo(device.getIdentity().getUdn().getIdentifierString())==0) {  
            	
                synchronized (_renderSync) {
                	_activeRenderer = device;
                	// Gapless support is read from the renderer's own AVTransport actions.
                	_gaplessPlayback = isGapless(_activeRenderer);
                }				
			}

			// CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed during
			// notification do not disturb the loop.
			Iterator<UpnpDeviceChangeListener> it = _listenerArray.iterator();
			while (it.hasNext()) {
				UpnpDeviceChangeListener listener = it.next();
				deviceAddedInternal(listener,device);
			}
		}
	}
	
	/**
	 * True only when the renderer's AVTransport service lists the SetNextAVTransportURI action; a
	 * null renderer yields false.
	 */
	private static boolean isGapless(Device renderer) {
		return renderer != null && renderer.findService(new UDAServiceId("AVTransport")).getAction("SetNextAVTransportURI") != null;
	}
	
	/**
	 * Casts the identity to RemoteDeviceIdentity, so it applies to remote devices; the descriptor
	 * URL's host is then looked up in the kernel ARP table.
	 */
	public static String getMacAddressFromDevice(Device device) {
		
		RemoteDeviceIdentity di = (RemoteDeviceIdentity) device.getIdentity();
		
		return getMacFromArpCache(di.getDescriptorURL().getHost());
	}

	/**
	 * Host part of the device's descriptor URL; like the method above, it casts to the remote
	 * identity.
	 */
	public static String getIPAddressFromDevice(Device device) {
		
		RemoteDeviceIdentity di = (RemoteDeviceIdentity) device.getIdentity();
		
		return di.getDescriptorURL().getHost();
	}	
	
    /**
     * Scans /proc/net/arp line by line for a row whose first column equals ip and returns its
     * fourth column. Returns null for a null ip, no matching row, a read error, or a value that
     * fails the format check below.
     */
    private static String getMacFromArpCache(String ip) {
        if (ip == null)
            return null;
        String strMacAddr = null;
        
        BufferedReader br = null;
        
        try {
                br = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                while ((line = br.readLine()) != null) {
                        // Columns are separated by runs of spaces; the header row also passes the
                        // length test and is only passed over by the address comparison.
                        String[] splitted = line.split(" +");
                        if (splitted != null && splitted.length >= 4) {
                                // Basic sanity check

                                if (ip.equals(splitted[0])) {
                                        strMacAddr = splitted[3];
                                        break;
                                }
                        }
                }
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                try {
                        // If opening the file failed, br is still null and this call throws; the
                        // catch below absorbs it.
                        br.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        // Accepts exactly six two-digit hex groups separated by colons or hyphens; anything else,
        // such as an incomplete entry, gives null.
        if (strMacAddr != null && strMacAddr.matches("^(([0-9a-fA-F]){2}[:-]){5}(([0-9a-fA-F]){2})$")) {
                return strMacAddr;
        }

        return null;
    }
	
	/**
	 * Clears the active server or renderer when the removed device carries the stored UDN, then
	 * tells every listener. Unlike deviceAdded it does not check hydration, so listeners can hear
	 * of removals of devices they were never told about.
	 */
	public void deviceRemoved(final Device device) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);

		if (settings.getString("mediaserver_udn", "").compareTo(device.getIdentity().getUdn().getIdentifierString())==0) {               

            synchronized (_serverSync) {
            	_activeServer = null;
            }
		}
			
		if (settings.getString("mediarenderer_udn", "").compareTo(device.getIdentity().getUdn().getIdentifierString())==0) {  
             	
            synchronized (_renderSync) {
            	_activeRenderer = null;
            }				
		}		
		
		Log.v("Cling", "Remove1 " + device.getDisplayString());
		
		Iterator<UpnpDeviceChangeListener> it = _listenerArray.iterator();
		while (it.hasNext()) {
			UpnpDeviceChangeListener listener = it.next();
	   		deviceRemovedInternal(listener,device);
	   	}
	}
	
    /**
     * Activity listeners get the call posted to their UI thread, so it runs later; other listeners
     * are called at once on the calling thread, which for registry events is the registry's own
     * thread.
     */
    private void deviceAddedInternal(final UpnpDeviceChangeListener listener, final Device device) {
        if (listener instanceof Activity) {
        	((Activity) listener).runOnUiThread(new Runnable() {
                public void run() {
                    listener.deviceAdded(device);
                }
            });
        } else {
            listener.deviceAdded(device);
        }
    }


    /**
     * Same dispatch as deviceAddedInternal, for removals.
     */
    private void deviceRemovedInternal(final UpnpDeviceChangeListener listener, final Device device) {
        if (listener instanceof Activity) {
        	((Activity) listener).runOnUiThread(new Runnable() {
                public void run() {
                    listener.deviceRemoved(device);
                }
            });
        } else {
            listener.deviceRemoved(device);
        }
    }

    /**
     * Runs the ContentDirectory Browse on a new thread so the caller returns at once; results
     * reach the fragment on its UI thread through receivedBrowseResult. Nothing is delivered when
     * no server or ContentDirectory is found, when the reply is empty or fails, or when the
     * fragment has no Activity.
     */
    public void Browse(final MusicFragment fragment, final String id, final BrowseFlag flag, final int start, final int count) {
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {

                synchronized (_serverSync) {

                    if (_activeServer!=null) {
						
						final Service service = _activeServer.findService(new UDAServiceId("ContentDirectory"));

						if (service != null) {
					    	
							// Filter "*" requests all properties; start and count page through the
							// children, and the sort criterion is ascending with an empty property
							// list.
							ActionCallback simpleBrowseAction = new Browse(service, id, flag,"*", start, (long) count,new SortCriterion(true, "")) {
	    				    	
								@Override
								public void updateStatus(Status status) {

								}
	    						
								@Override
								public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
									try {
										// Containers and items together count toward the page
										// size.
										final int totalItems = didl.getContainers().size() + didl.getItems().size();
										if (totalItems > 0) {
											if (fragment.getActivity()!=null) {
												fragment.getActivity().runOnUiThread(new Runnable() {
									                public void run() {
									                	// The third argument is true when the page came back
									                	// full: with count 50, 50 entries give true and 49
									                	// give false.
									                	fragment.receivedBrowseResult(didl, start, totalItems == count);
									                }
									            });
											}
										}
									} catch (Exception e) {
									}
								}

								@Override
								public void failure(ActionInvocation invocation,
										UpnpResponse operation, String defaultMsg) {
								}
	    					};
							upnpService.getControlPoint().execute(simpleBrowseAction);
						}
	    			}
				}
			}
		}).start();
    	
    	// Logged as soon as the thread is started, before the request completes.
    	Log.v("Browse", "End Browse ");
    }
    
    /**
     * Resolves a path of container titles to a container by walking down from root id "0", one
     * blocking Browse per level; level 0 is not looked up. For levels [x, A, B], A is searched
     * among the children of "0" and B among A's children. Returns null without a server or
     * ContentDirectory, otherwise the last level's container or a Root entry with id "0".
     */
    public MusicDisplayForContainer getBaseContainerID(final MusicFragment fragment, final UpnpPath path, final BrowseFlag flag, final int count) {
    	 	
		MusicDisplayForContainer baseContainer = null;
		
		synchronized (_serverSync) {

			if (_activeServer!=null) {
						
				final Service service = _activeServer.findService(new UDAServiceId("ContentDirectory"));

				if (service != null) {

					String containerid = "0";
					final int start=0;
					Container container = null;
					for (int i=1; i<path.getLevelCount(); i++) {
						container = getInternalBaseContainerID(service, containerid, path.getLevel(i), flag, start, count);
						// A missing level leaves container null, so the result falls back to Root
						// even when earlier levels matched.
						if (container==null) break;
						containerid = container.getId();
					}	
					
					if (container!=null)
						baseContainer = new MusicDisplayForContainer(container.getTitle(), container.getId(),null, container.getChildCount());
					else 
						baseContainer = new MusicDisplayForContainer("Root", "0",null, 0);
				}
    		}
		}
		return baseContainer;
    }
        	
    /**
     * Sends one Browse for the children of id and blocks in 10 ms steps until the callback or
     * failure clears _baseContainerLoop. Returns the first child container whose title equals
     * name, or null. The lock on the service covers only sending the request, and the result is
     * kept in static fields.
     */
    private Container getInternalBaseContainerID(final Service service, final String id, final String name, final BrowseFlag flag, final int start, final int count) {
    	
    	synchronized (service) {
	    	
	    	_resultContainer = null;
	    	_baseContainerLoop = true;
	    	
			ActionCallback simpleBrowseAction = new Browse(service, id, flag,"*", start, (long) start,new SortCriterion(true, "")) {
		    	
				@Override
				public void updateStatus(Status status) {
	
				}
					
				@Override
				public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
					Log.v("Browse","Received");
					List<Container> list = didl.getContainers();
	        		for (int i=0; i<list.size(); i++) {
	        			Container c = list.get(i);
	        			// Title comparison is exact and case-sensitive; only containers are
	        			// considered, never items.
	        			if (c.getTitle().compareTo(name)==0) {
	        				_resultContainer = c;
	        				break;
	        			}
	        		}
	    			
	    			// Cleared only after the search, so the waiting caller reads a final
	    			// _resultContainer.
	    			_baseContainerLoop = false;
				}
	
				@Override
				public void failure(ActionInvocation invocation,	UpnpResponse operation, String defaultMsg) {
	
					_baseContainerLoop = false;
				}
					
			};
			upnpService.getControlPoint().execute(simpleBrowseAction);
		}
		while (_baseContainerLoop) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return _resultContainer;
    }
    
    /**
     * Play is allowed from Stopped or Paused once a current track is known; NoMediaPresent does
     * not allow it.
     */
    public boolean canPlay() {
    	return (_transportState == eTransportState.Stopped || _transportState == eTransportState.Paused) && _musicTrack!=null;
    }

    public boolean canStop() {
    	return _transportState == eTransportState.Playing;
    }
    
    public boolean canPause() {
    	return _transportState == eTransportState.Playing;
    }
    
    public boolean canSeek() {
    	return _transportState == eTransportState.Playing;
    }
    
    /**
     * Walks the list from the end, and result turns true once a track entry follows the current
     * one. With tracks [A,B,C] and B current, C sets true and B returns true; with C current it
     * returns false. Non-track entries are passed over, and a current track not in the list gives
     * false.
     */
    public boolean canPlayNext() {
    	
    	synchronized (_listSync) {
    	
    		boolean result = false;
	    
	    	if (_currentList!=null && _musicTrack!= null) {
	    		for (int i=_currentList.getCount()-1; i>-1; i--) {
	    			final MusicDisplayBase dm = _currentList.getItem(i);
	    			if (dm instanceof MusicDisplayForTrack) {
	    		    	MusicDisplayForTrack dmt = (MusicDisplayForTrack) dm;
	    		    	if (getMusicTrack().getId().compareTo(dmt.ID)==0) {
	    		    		return result;
	    		    	}
	    		    	result = true;
	    			}
				}
	    		// current track not found in the list
	    		result = false;
	    	}
	    	
	    	return result;
    	}
    	
    }

    /**
     * Walks the list from the start, and result turns true once a track entry lies before the
     * current track. With tracks [A,B,C] and B current, A sets true and B returns true. With A
     * current it returns false. It is also false when the current track is not in the list.
     */
    public boolean canPlayPrev() {

    	synchronized (_listSync) {

    		boolean result = false;
	    	if (_currentList!=null && _musicTrack!= null) {
	    		for (int i=0; i<_currentList.getCount(); i++) {
	    			final MusicDisplayBase dm = _currentList.getItem(i);
	    			if (dm instanceof MusicDisplayForTrack) {
	    		    	MusicDisplayForTrack dmt = (MusicDisplayForTrack) dm;
	    		    	if (getMusicTrack().getId().compareTo(dmt.ID)==0) {
	    		    		return result;
	    		    	}
	    		    	result = true;
	    			}
				}
	    		// current track not found in the list
	    		result = false;
	    	}
    	
	    	return result;
    	}    	
    }

    /**
     * Plays list entry index on a low-priority thread: stops the renderer first if it is playing,
     * sets the transport URI with the entry's metadata, waits, then sends Play and waits again.
     * _renderSync is held throughout, so polling and other renderer commands wait until both
     * replies arrive.
     */
    public void Play(final MusicFragment.MobileArrayAdapter list, final int index) {

		new Thread(new Runnable() {
			@Override
			public void run() {
                if (_activeRenderer!=null) {
                	
                	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                	
	    	        synchronized (_renderSync) {	    	            
	    	            
						final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));
						
						if (avTransportService!=null) {
							
							// Opens the 1500 ms window in which the polling thread stays quiet.
							_ignoreStartTime = SystemClock.uptimeMillis();
							// Stop re-enters _renderSync on this same thread, which Java's
							// reentrant monitors allow, and waits for its own reply before
							// continuing.
							if (_transportState==eTransportState.Playing) 
								Stop();
							
				    		// With a null list, the stored list and the renderer's URI stay as
				    		// they are and only Play is sent.
				    		if (list!=null) {
				    			synchronized (_listSync) {
				    				_currentList = list;
								}
					    			// The entry at index must be a track entry, or this cast
					    			// throws.
					    			final MusicDisplayForTrack dft = (MusicDisplayForTrack) list.getItem(index);
					    			// With a null URL no URI is sent, _waiting stays false, and
					    			// the wait below passes at once.
					    			if (dft.URL!=null) {
					    			    _waiting = true;
					    				// Transmit Metadata to Renderer
					    		    	ActionCallback setAVTransportURIAction = 
					    		    			new SetAVTransportURI(avTransportService, dft.URL, dft.MetaData) {
					    		                @Override
					    		                public void success(ActionInvocation invocation) {
					    		                	_waiting = false;
					    		                }

					    		                @Override
					    		                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
					    		                	_transportState = eTransportState.Stopped;
					    		                	_waiting = false;
					    		                }
					    		            };
					    		    		upnpService.getControlPoint().execute(setAVTransportURIAction);
					    		    		// Reset right after sending, without waiting for the
					    		    		// reply, so the displayed time starts from zero.
					    		    		_relativeTime = 0;
					    		    		Log.v("Time"," Play(): " + _relativeTime);
					    		    	}    		    		 
		                    }	
	    		    	
							// Blocks until the SetAVTransportURI reply or failure, so Play is only
							// sent once the renderer has answered for the new URI.
							while (_waiting) {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();                				
								}
							}

	    				    _waiting = true;
	    				    // Restarted so the quiet window counts from the Play request itself.
	    				    _ignoreStartTime = SystemClock.uptimeMillis();
		    	            ActionCallback playAction = new Play(avTransportService) {
				                @Override
				                public void success(ActionInvocation invocation) {
				                	_transportState = eTransportState.Playing;
							        // Until the renderer reports PLAYING, a STOPPED report from
							        // the poll does not start PlayNext.
							        _waitForPlaying = true;
				                	_waiting = false;
				                	_manualStop = false;
				                }

				                @Override
				                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
				                	_transportState = eTransportState.Stopped;
				                	_waiting = false;
				                }
				            };
				            upnpService.getControlPoint().execute(playAction);

							while (_waiting) {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}		    	            
						}
    				}
                }
        }
    }).start();
    }
    
    /**
     * Queues list entry index on the renderer as the next track for gapless playback, on a
     * low-priority thread. It waits two seconds before sending and then until the reply, holding
     * _renderSync all along, so polling pauses for that time. Nothing is sent when the list is
     * unset, index is past its end, or the entry has no URL.
     */
    public void SetNextAVTransportURI(final int index) {
    	
    	// if device supports gapless playback, we transfer the next track to the player...

		new Thread(new Runnable() {
			@Override
			public void run() {
	            if (_activeRenderer!=null) {
	            	
	            	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	            	
	    	        synchronized (_renderSync) {
	    	    			    		         	    				    			    	            
							final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));
							
							if (avTransportService!=null) {
								
								_ignoreStartTime = SystemClock.uptimeMillis();
								
					    		if (_currentList!=null && index < _currentList.getCount()) {
					    			final MusicDisplayForTrack dft = (MusicDisplayForTrack) _currentList.getItem(index);

					    			if (dft.URL!=null) {
					    				
					    			    _waiting = true;
					    				// Transmit Metadata to Renderer
					    		    	ActionCallback setNextAVTransportURIAction = 
					    		    			new SetNextAVTransportURI(avTransportService, dft.URL, dft.MetaData) {

					    		                @Override
					    		                public void success(ActionInvocation invocation) {
					    		                	_waiting = false;    
					    		                }

					    		                @Override
					    		                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
					    		                	_waiting = false;
					    		                }
					    		            };

					    		            try {
												// This delay runs while the lock is held; renderer
												// commands from other threads queue behind it.
												Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

					    		    		upnpService.getControlPoint().execute(setNextAVTransportURIAction);
					                }
					            }
								
								while (_waiting) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
										e.printStackTrace();                				
									}
								}												
			    	        }	    		            
	    	    }
	        }
			}
		}).start();    	
    }
    
    /**
     * Plays the entry after the current track. The loop stops at count-2, so nothing happens when
     * the current track is last or not found.
     */
    public void PlayNext() {
    	
        synchronized (_listSync) {
    	
	    	if (_currentList!=null) {
	    		for (int i=0; i<_currentList.getCount()-1; i++) {
	    			final MusicDisplayBase dm = _currentList.getItem(i);
	    			if (dm instanceof MusicDisplayForTrack) {
	    		    	MusicDisplayForTrack dmt = (MusicDisplayForTrack) dm;
	    		    	if (getMusicTrack().getId().compareTo(dmt.ID)==0) {
	    		    		// Play works on its own thread, so this lock is released before
	    		    		// playback starts; Play then takes _listSync itself to store the list.
	    		    		Play(_currentList, i+1);
	    		    		break;
	    		    	}
	    			}
				}	    
	    	}
        }	    		    	
    }
    
    /**
     * Plays the entry before the current track; the loop stops at index 1, so nothing happens when
     * the current track is first or not found.
     */
    public void PlayPrev() {
    	
        synchronized (_listSync) {
	    	
	    	if (_currentList!=null) {
	    		for (int i=_currentList.getCount()-1; i>0; i--) {
	    			final MusicDisplayBase dm = _currentList.getItem(i);
	    			if (dm instanceof MusicDisplayForTrack) {
	    		    	final MusicDisplayForTrack dmt = (MusicDisplayForTrack) dm;
	    		    	if (getMusicTrack().getId().compareTo(dmt.ID)==0) {
	    		    		Play(_currentList, i-1);
	    		    		break;
	    		    	}
	    			}
				}	    
	    	}
        }	    		    	
    	
    }
    
    /**
     * Sends Pause and waits for its reply; the state becomes Paused on success and Stopped on
     * failure.
     */
    public void Pause() {
    	
        synchronized (_renderSync) {
        	
        	if (_activeRenderer==null)
        		return;
        		        	
			final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));			
			if (avTransportService==null)
				return;

			_waiting = true;
			_ignoreStartTime = SystemClock.uptimeMillis();
            ActionCallback pauseAction = new Pause(avTransportService) {
    			
                @Override
                public void success(ActionInvocation invocation) {
                	_transportState = eTransportState.Paused;
                	_waiting = false;
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
                	_transportState = eTransportState.Stopped;
                	_waiting = false;
                }
            };
            upnpService.getControlPoint().execute(pauseAction);
        }    		            
    	// The wait runs after the lock is released, so other renderer calls may proceed while this
    	// thread sleeps.
    	while (_waiting) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}    	    	
    }
        
    /**
     * Sends Stop and waits for the reply outside the lock. Success also zeros the elapsed time and
     * sets _manualStop, so the STOPPED poll that follows does not advance to the next track.
     */
    public void Stop() {
    	
        synchronized (_renderSync) {
        	if (_activeRenderer==null)
        		return;
			final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));			
			if (avTransportService==null)
				return;

			_waiting = true;
			_ignoreStartTime = SystemClock.uptimeMillis();
            ActionCallback stopAction = new Stop(avTransportService) {
    			
                @Override
                public void success(ActionInvocation invocation) {
                	_transportState = eTransportState.Stopped;
                	_relativeTime = 0;
                	_waiting = false;
                	_manualStop = true;
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
                	_transportState = eTransportState.Stopped;
                	_waiting = false;
                }
            };    		    	
            
            upnpService.getControlPoint().execute(stopAction);
    	}
    	while (_waiting) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}    	    	
    }

    /**
     * Sends an AVTransport Seek without waiting; relativeTime is in seconds and is converted to
     * the action's time string. On success _relativeTime moves to the target in milliseconds; a
     * failure changes nothing.
     */
    public void Seek( SeekMode seekMode, final long relativeTime) {
        synchronized (_renderSync) {
            if (_activeRenderer!=null) {
				final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));
				if (avTransportService!=null) {
					
					_ignoreStartTime = SystemClock.uptimeMillis();					
		            ActionCallback seekAction = new Seek(avTransportService, seekMode, ModelUtil.toTimeString(relativeTime)) {
						
		                @Override
		                public void success(ActionInvocation invocation) {
		                	_relativeTime = relativeTime * 1000;
		                }
		
		                @Override
		                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
		                }
		            };
		            
		            upnpService.getControlPoint().execute(seekAction);
				}
            }
        }    	     		
    }
    
    /**
     * Changes the renderer volume on a new thread; nothing is sent without a renderer or when
     * volume equals the last known value. On success the value goes to _volume and is saved as
     * mediarenderer_volume capped at 50: 80 saves 50 while _volume becomes 80.
     */
    public void setVolume(final long volume) {
    	                       
        synchronized (_renderSync) {
            if (_activeRenderer!=null && volume != _volume) {
            	
            	new Thread(new Runnable() {
					@Override
					public void run() {
						final Service renderingControlService = _activeRenderer.findService(new UDAServiceId("RenderingControl"));
						if (renderingControlService!=null) {
				            ActionCallback setVolumeAction = new SetVolume(renderingControlService, volume) {
				    			
				                @Override
				                public void success(ActionInvocation invocation) {
				                	_volume = (int) volume;
				                	long clipVolume = volume;
				                	if (clipVolume>50) clipVolume=50; 
				                	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);
				                	SharedPreferences.Editor editor = settings.edit();
				                	editor.putInt("mediarenderer_volume", (int) clipVolume);
				                	// commit writes the preference synchronously on the callback's
				                	// thread.
				                	editor.commit();					                	
				                }
				
				                @Override
				                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
				                }
				            };    
				            
				            upnpService.getControlPoint().execute(setVolumeAction);
						}
					}
				}).start();
            }
        }	    		        
    }
    
    /**
     * Reads the renderer volume, blocking while holding _renderSync until the reply or failure
     * arrives; on failure _volume keeps its old value. It shares _waiting with the playback
     * commands.
     */
    public void internalGetVolume() {    	
    	                       
        synchronized (_renderSync) {
            if (_activeRenderer!=null) {				
				final Service renderingControlService = _activeRenderer.findService(new UDAServiceId("RenderingControl"));
				if (renderingControlService!=null) {
		                       
		            _waiting = true;
		            ActionCallback getVolumeAction = new GetVolume(renderingControlService) {
		    			
		                @Override
		                public void received(ActionInvocation invocation, int currentVolume) {
		                	_volume = currentVolume;		                	
		                	_waiting = false;
		                }
		
		                @Override
		                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
		                	_waiting = false;
		                }
		            };    
		            
		            upnpService.getControlPoint().execute(getVolumeAction);
		    		while (_waiting) {
		    			try {
		    				Thread.sleep(10);
		    			} catch (InterruptedException e) {
		    				e.printStackTrace();                				
		    			}
		    		}	            
				}
            }
        }	    		            	
    }
    
    /**
     * Returns the cached value; it does not query the renderer.
     */
    public int getVolume() {
    	return _volume;
    }
    
    /**
     * Sends SetMute without waiting; _mute is not changed here and shows the new value only after
     * the next internalGetMute poll.
     */
    public void setMute(final boolean mute) {
    	                 
        synchronized (_renderSync) {
        
            if (_activeRenderer!=null) {				
				final Service renderingControlService = _activeRenderer.findService(new UDAServiceId("RenderingControl"));
				if (renderingControlService!=null) {				
		                       
		            ActionCallback setMuteAction = new SetMute(renderingControlService, mute) {
		
		                @Override
		                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
		                }
		            };    
		            
		            upnpService.getControlPoint().execute(setMuteAction);
				}
            }	            
        }	    		            	
    }
    
    /**
     * Polled each second; the reply updates _mute asynchronously, and a failure leaves it
     * unchanged.
     */
    public void internalGetMute() {
    	                 
        synchronized (_renderSync) {
            if (_activeRenderer!=null) {				
				final Service renderingControlService = _activeRenderer.findService(new UDAServiceId("RenderingControl"));
				if (renderingControlService!=null) {				
		                       
		            ActionCallback getMuteAction = new GetMute(renderingControlService) {
		    			
		                @Override
		                public void received(ActionInvocation invocation, boolean mute) {
		                	_mute = mute;
		                }
		
		                @Override
		                public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
		                }
		            };
		            
		            upnpService.getControlPoint().execute(getMuteAction);
				}
            }	            
        }	    		            	
    }

    public boolean getMute() {
    	return _mute;
    }
    
    public eTransportState getTransportState() {
    	return _transportState;
    }
    
    /**
     * Maps the renderer's transport state onto eTransportState. When STOPPED arrives while the
     * known state was Playing, PlayNext starts unless the stop was manual, Play's success has not
     * yet been confirmed by a PLAYING report, or the renderer plays gaplessly. When a track ends
     * on its own, the poll moves Playing to Stopped with both flags false, and the next list entry
     * plays.
     */
    private void getTransportInfo() {

        synchronized (_renderSync) {
            if (_activeRenderer!=null) {
				final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));
				if (avTransportService!=null) {
					
					_waitingForInfo = true;
		            ActionCallback getTransportInfoAction = new GetTransportInfo(avTransportService) {
							
						@Override
						public void received(ActionInvocation invocation,TransportInfo transportInfo) {
							// Exceptions in the mapping are swallowed, and the finally block
							// clears _waitingForInfo on every path.
							try {
					    		switch (transportInfo.getCurrentTransportState()) {
					    			case STOPPED:
					    				eTransportState oldState = _transportState;
					    				_transportState = eTransportState.Stopped;
					    				if (oldState == eTransportState.Playing) {
					    					boolean bPlayNext = !_manualStop && !_waitForPlaying && !_gaplessPlayback;
					    					if (bPlayNext) {
					    						PlayNext();
					    					}
					    				} 
					    				break;
					    			case NO_MEDIA_PRESENT:
					    				_transportState = eTransportState.NoMediaPresent;
					    				break;
					    			// TRANSITIONING keeps the previous state, so a transition
					    			// between tracks is not taken as a stop.
					    			case TRANSITIONING:
					    				break;
									case PAUSED_PLAYBACK:
										_transportState = eTransportState.Paused;
										break;
									case PLAYING:
										_transportState = eTransportState.Playing;
										// The first PLAYING report ends the guard set by Play's
										// success.
										_waitForPlaying = false;
										break;
					    			}
							}	catch (Exception e) {
							} finally {
								_waitingForInfo = false;								
							}								
						}
							
						@Override
						public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg) {
							_waitingForInfo = false;								
						}
					};
		            upnpService.getControlPoint().execute(getTransportInfoAction);
				}
            }	            
        }	    		            	
    }
    
    /**
     * Converts milliseconds to whole seconds by integer division: 90500 gives 90.
     */
    public long getRelativeTime() {
    	Log.v("Time"," getRelativeTime(): " + _relativeTime/1000);
    	return _relativeTime/1000;
    }
    
    public long getDurationTime() {
    	Log.v("Time"," getDurationTime(): " + _durationTime);
    	return _durationTime;
    }
    
    /**
     * Updates elapsed time and duration only while the state is Playing. A value without a ':' is
     * ignored, so only time strings replace the stored values.
     */
    private void getPositionInfo(Activity activity) {
        synchronized (_renderSync) {
            if (_activeRenderer!=null) {
				final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));
				if (avTransportService!=null) {
					
					_waitingForInfo = true;
		            ActionCallback getPositionInfoAction = new GetPositionInfo(avTransportService) {

						@Override
						public void received(ActionInvocation invocation, PositionInfo positionInfo) {
							try {
								if (_transportState == eTransportState.Playing && positionInfo.getRelTime().contains(":")) {   
									// Elapsed seconds stored as milliseconds: 0:01:30 gives 90
									// seconds and so 90000.
									_relativeTime = positionInfo.getTrackElapsedSeconds()*1000;
									Log.v("Time"," getPositionInfo()-Rel: " + _relativeTime);
								}
								if (_transportState == eTransportState.Playing && positionInfo.getTrackDuration().contains(":")) {
									_durationTime = positionInfo.getTrackDurationSeconds();
									Log.v("Time"," getPositionInfo()-Dur: " + _durationTime);
								}									
							} catch (Exception e) {
							} finally {
								_waitingForInfo = false;								
							}			            	
						}
						
						@Override
						public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg) {
							_waitingForInfo = false;								
						}
					};
		            upnpService.getControlPoint().execute(getPositionInfoAction);
				}
            }	            
        }    	
    }
    
    /**
     * Null until getMediaInfo has seen a track; PlayNext, PlayPrev and getMusicTrackIndex call
     * getId on it.
     */
    public MusicTrack getMusicTrack() {    	
    	return this._musicTrack;    	
    }

    /**
     * Returns the list position of the current track, or -1 when there is no list or no match.
     * Only positions 0 to count-2 are examined, so a track in the last slot also gives -1.
     */
    public int getMusicTrackIndex() {
    	
        synchronized (_listSync) {
	    	if (_currentList ==null) return -1;
	    	for (int i=0; i<_currentList.getCount()-1; i++) {
    			final MusicDisplayBase dm = _currentList.getItem(i);
    			if (dm instanceof MusicDisplayForTrack) {
    		    	final MusicDisplayForTrack dmt = (MusicDisplayForTrack) dm;
    		    	if (getMusicTrack().getId().compareTo(dmt.ID)==0) {
    		    		return i;    		    		
    		    	}
    			}
			}	    
	    	return -1;
        }	    		    	
    }
    
    
    public Bitmap getAlbumArt() {
    		return this._albumArt;
    }
    
    /**
     * Last '/'-separated segment: "music/album/track7" gives "track7". split drops trailing empty
     * segments, so "a/b/" gives "b".
     */
    public String getIdFromURI(String uri) {
    	String [] idarr = uri.split("/");
    	return idarr[idarr.length-1];
    }

    /**
     * The id of a track's resource: the last segment of its import URI, or of its URL without one.
     */
    public String getIdFromResource(Res resource) {
    	return getIdFromURI(resource.getImportUri() != null ? resource.getImportUri().toString() : resource.getValue());
    }
    
    /**
     * Polls the renderer's current media. With DIDL metadata, its first item becomes the current
     * track unless the id already matches; without metadata, MediaMetadataRetriever reads album,
     * title, artist and embedded cover from the URI itself. On a new track the play listener's
     * UpdateTrack is posted to the UI thread, and on gapless renderers the following list entry is
     * queued through SetNextAVTransportURI.
     */
    public void getMediaInfo() {
    	
        synchronized (_renderSync) {
            if (_activeRenderer!=null) {
				final Service avTransportService = _activeRenderer.findService(new UDAServiceId("AVTransport"));
				if (avTransportService!=null) {
					
					_waitingForInfo = true;
		            ActionCallback getMediaInfoAction = new GetMediaInfo(avTransportService) {
						
						@Override
						public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
							try {
								boolean bFireTrackEvent = false;
								try {
									String s = mediaInfo.getCurrentURIMetaData();
				            		if (s!=null) {				            			
				            			DIDLParser p = new DIDLParser();
				            			DIDLContent d;
				            			try {

				            				d = p.parse(s);
				            				// Only the first item is used, and the cast to
				            				// MusicTrack below means an item of another class
				            				// lands in the catch and leaves the track unchanged.
				            				Item musicTrackItem = d.getItems().get(0);
				            				// The id is the last segment of the item's import URI (or URL),
				            				// not the DIDL id. It is written into the track so
				            				// that list lookups and the URI-only branch below use
				            				// the same form.
				            				String id = getIdFromResource(musicTrackItem.getFirstResource());				            				
				            				// Comparing by id means repeated polls of the same
				            				// track do nothing more here.
				            				if (_musicTrack==null || _musicTrack.getId().compareTo(id)!=0) {
				            					synchronized (_listSync) {
				            						_musicTrack = (MusicTrack) musicTrackItem;
				            						_musicTrack.setId(id);
				            					}
					            				List<URI> thumbnails = musicTrackItem.getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
					            				if (thumbnails.size() > 0) {
					            					// The first album-art URI is downloaded
					            					// synchronously on the callback's thread.
					            					InputStream albumArtStream = thumbnails.get(0).toURL().openConnection().getInputStream();
					            					_albumArt = BitmapFactory.decodeStream(albumArtStream);
					            					albumArtStream.close();
					            				} else {
					            					_albumArt = null;
					            				}
					            				bFireTrackEvent = true;
				            				}
				            			} catch (Exception ex) {
				            				ex.printStackTrace();				            				
				            			}
				            		}
				            		else {
				            			// Without DIDL metadata the media itself is opened, but
				            			// only when the URI's last segment differs from the
				            			// current track id.
				            			final String uri = mediaInfo.getCurrentURI();
				            			if (uri!=null && (_musicTrack==null || getIdFromURI(uri).compareTo(_musicTrack.getId())!=0)) {
				            				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				            				// Reads metadata over the network with no extra
				            				// headers; if this throws, the outer catch returns
				            				// early.
				            				metaRetriever.setDataSource(mediaInfo.getCurrentURI(),new HashMap<String, String>());

				            			try {
				            				_musicTrack = new MusicTrack();
				            				_musicTrack.setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
				            				_musicTrack.setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				            				PersonWithRole [] pwra = new PersonWithRole[1];
				            				pwra[0] = new PersonWithRole(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
				            				_musicTrack.setArtists(pwra);
				            				_musicTrack.setId(getIdFromURI(uri));
				            				byte[] art = metaRetriever.getEmbeddedPicture();
				            				// Embedded cover when present, otherwise no album art.
				            				_albumArt = (art != null) ? BitmapFactory.decodeByteArray(art, 0, art.length) : null;
				            				bFireTrackEvent = true;
				            			} catch (Exception ex) {
				            				
				            			}			            
				            			metaRetriever.release();
				            		}
				            	}
								} catch (Exception e) {
									// The early return skips notification and gapless queuing; the
									// outer finally still clears _waitingForInfo.
									return;
								}
							
												            	
				            	if (bFireTrackEvent) {
					            	synchronized (_playSync) {
					            		if (_playNotificationListener!=null) {
					            			// Only MusicFragment listeners are notified, through
					            			// their Activity's UI thread.
					            			if (_playNotificationListener instanceof MusicFragment) {
											
												((MusicFragment) _playNotificationListener).getActivity().runOnUiThread(new Runnable() {
								                    public void run() {
								                    	_playNotificationListener.UpdateTrack();
								                    }
								                });
					            			}
					            		}	
					            	}
				            	
				            		// Gapless renderers get the next entry queued each time a new
				            		// track is detected.
				            		if (_gaplessPlayback) {
				            			int nextIndex = getMusicTrackIndex();
				            			// With 5 entries and the current track at index 2, index 3
				            			// is queued; at index 3, 3 < 4 holds and index 4 is
				            			// queued; at index 4 the index lookup gives -1 and nothing
				            			// is queued.
				            			if (nextIndex>-1 && nextIndex < (_currentList.getCount() - 1)) {
				            					SetNextAVTransportURI(nextIndex+1);
			            				}
				            		}
				            	}
							} catch (Exception e) {
							} finally {
								_waitingForInfo = false;								
							}
						}


						@Override
						public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg) {
							_waitingForInfo = false;								
						}
		            };
		            upnpService.getControlPoint().execute(getMediaInfoAction);
				}
            }	            
        }	    		            		
    }
}
