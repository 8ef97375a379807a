/*
 * Enum keys for the float settings read and written through SettingsMng (none in use yet).
 */
package com.torlatra.animatedweather.settings.values;

public enum FloatValue
{
}
