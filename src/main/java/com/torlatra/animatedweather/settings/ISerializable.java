package com.torlatra.animatedweather.settings;

/**
 * An object that saves itself as settings values under a key prefix and restores itself from them.
 */
public interface ISerializable
{
	/**
	 * Writes the object's values into data (a new container when data is null), each key starting
	 * with prefix, and returns the container.
	 */
	public ValuesContainer getData( ValuesContainer data, String prefix );
	
	/**
	 * Reads the object back from data under prefix. False when nothing was saved there.
	 */
	public Boolean restoreObject( ValuesContainer data, String prefix );
}
