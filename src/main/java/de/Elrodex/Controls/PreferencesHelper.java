package de.Elrodex.Controls;

import android.preference.PreferenceManager;

import de.Elrodex.Upnp.UpnpApplication;

/**
 * Reads and writes string values in the default shared preferences, the same ones that
 * UpnpControlPoint and SettingsPanel use.
 */
public class PreferencesHelper
{
	public static void SaveValue(String key, String value)
	{
		PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context).edit().putString(key, value).commit();
	}

	public static String ReadStringValue(String key, String defaultValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context).getString(key, defaultValue);
	}
}
