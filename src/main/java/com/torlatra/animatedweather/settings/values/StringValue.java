/*
 * Enum keys for the string settings read and written through SettingsMng.
 */
package com.torlatra.animatedweather.settings.values;

public enum StringValue
{
	ServerVerName,
	CityId,
	CityName,
	VerName,
	DefineCityName,
	WeatherProviderLink,
	ServerUrl
}
