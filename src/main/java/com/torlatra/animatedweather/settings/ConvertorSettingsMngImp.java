package com.torlatra.animatedweather.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings store of version 0: the app's default SharedPreferences, where earlier versions kept
 * values of any type. getData (inherited) converts them to the types of version 1.
 */
public class ConvertorSettingsMngImp extends StandartSettingsMngImp
{
	public ConvertorSettingsMngImp( Context context )
	{
		super( PreferenceManager.getDefaultSharedPreferences( context ) );
	}
}
