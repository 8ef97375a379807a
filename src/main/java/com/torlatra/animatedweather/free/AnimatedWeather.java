package com.torlatra.animatedweather.free;

/**
 * The weather screen of the free build.
 */
public class AnimatedWeather extends com.torlatra.animatedweather.AnimatedWeather {
}
