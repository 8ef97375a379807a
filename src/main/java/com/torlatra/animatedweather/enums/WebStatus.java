/*
 * State of the last weather update: running, done, or the error it ended with.
 */
package com.torlatra.animatedweather.enums;

public enum WebStatus
{
	NONE,
	UPDATING_WEATHER,
	WEATHER_UPDATED,
	LOCATION_NOT_FOUND,
	CITY_NOT_FOUND,
	ERROR_CONNECTING
}
