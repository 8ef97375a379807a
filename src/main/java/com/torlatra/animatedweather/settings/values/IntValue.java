/*
 * Enum keys for the integer settings read and written through SettingsMng.
 */
package com.torlatra.animatedweather.settings.values;

public enum IntValue
{
	SettingsManagerVersion,
	SelectedBackground,
	ProviderId,
	ServerVer,
	WallpaperTemperaturePos,
	UpdatePeriod,
	CurrentVer,
	VerOfLastChangelog
}
