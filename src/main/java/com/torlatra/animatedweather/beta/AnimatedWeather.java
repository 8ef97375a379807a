package com.torlatra.animatedweather.beta;

/**
 * The weather screen of the beta build, its launcher.
 */
public class AnimatedWeather extends com.torlatra.animatedweather.AnimatedWeather {
}
