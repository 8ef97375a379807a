/*
 * Kinds of extra information a weather provider can supply (cards of the info panel).
 */
package com.torlatra.animatedweather.enums;

public enum AdvInfoType
{
	humidity,
	wind,
	barometer,
	sunriseset,
	uv,
	provider
}
