/*
 * Enum keys for the boolean settings read and written through SettingsMng (stored as 1/0).
 */
package com.torlatra.animatedweather.settings.values;

public enum BoolValue
{
	IsCheckShellSetup,
	IsDemo,
	IsShowFps,
	MoveDayOnSlide,
	ShowClickEffectOnWallpaper,
	IsShowUpdateDialog,
	Is24HourFormat,
	IsWifiUpdateOnly,
	IsAutolocation,
	IsF
}
