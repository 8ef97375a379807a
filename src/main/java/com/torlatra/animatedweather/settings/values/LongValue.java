/*
 * Enum keys for the long settings read and written through SettingsMng (stored as decimal text).
 */
package com.torlatra.animatedweather.settings.values;

public enum LongValue
{
	TimeOfLastVerUpdate,
	TimeOfLastUpdate
}
