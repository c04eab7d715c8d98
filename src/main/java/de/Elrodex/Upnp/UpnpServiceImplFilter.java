package de.Elrodex.Upnp;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * The UPnP service that UpnpControlPoint binds. Its UPnP stack is running by the time it is
 * bound, so the control point can add its registry listener and search at once.
 */
public class UpnpServiceImplFilter extends AndroidUpnpServiceImpl
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		upnpService.startup();
	}
}
