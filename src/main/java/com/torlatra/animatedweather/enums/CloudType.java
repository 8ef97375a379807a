/*
 * Cloud cover of a weather card.
 */
package com.torlatra.animatedweather.enums;

public enum CloudType
{
	none,
	light,
	medium,
	strong
}
