/*
 * Precipitation of a weather card.
 */
package com.torlatra.animatedweather.enums;

public enum PrecipitationType
{
	none,
	rain_low,
	rain_medium,
	rain_high,
	snow_low,
	snow_high,
	snow_and_rain
}
