/*
 * Size classes of a single rain drop or snow flake.
 */
package com.torlatra.animatedweather.enums;

public enum DropType
{
	rain_min,
	rain_normal,
	rain_max,
	snow_min,
	snow_normal,
	snow_max
}
