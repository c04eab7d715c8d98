package de.Elrodex.Upnp;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application. Its context serves UpnpControlPoint and SettingsPanel for the default
 * shared preferences and to bind the UPnP service.
 */
public class UpnpApplication extends Application
{
	public static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();

		context = getApplicationContext();
		// MusicFragment loads album art through the image loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
