package com.torlatra.animatedweather.graphic.standart.sprite;

/**
 * A round spot where the DarkSprite's shade is lifted: centre _x, _y, radius _size, the last
 * _blur pixels of the radius fading back into the shade. The owner (SunSprite) moves it and turns
 * it on and off.
 */
public class LightCircle {
	public float _size = 0;
	public int _blur = 0;
	public boolean _isEnable = false;
	public int _x = 0;
	public int _y = 0;
}
