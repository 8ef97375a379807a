package com.torlatra.animatedweather.settings;

/**
 * Told when the integer setting it is registered for changes.
 */
public interface ISettingListner
{
	public void settingChange();
}
