/*
 * Background services that ServicesMng schedules.
 */
package com.torlatra.animatedweather.services;

public enum ServiceType
{
	Update
}
