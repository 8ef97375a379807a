/*
 * Vertical placement of the thermometer (stored as 0, 1, 2).
 */
package com.torlatra.animatedweather.enums;

public enum VerticalPositions
{
	Top,
	Center,
	Down
}
