/*
 * Weather data providers. Numeric ids: Accuweather 0, Yr 1, Google 2, MyForecast 3, None -1.
 */
package com.torlatra.animatedweather.enums;

public enum WeatherProviderType
{
	None,
	Accuweather,
	Yr,
	Google,
	MyForecast
}
