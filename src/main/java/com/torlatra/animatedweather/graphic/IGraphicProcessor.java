/*
 * Contract for a weather display that supplies its own View, receives lifecycle, key and
 * weather-data calls from its host, and starts or stops a demo mode.
 */
package com.torlatra.animatedweather.graphic;

import android.view.KeyEvent;
import android.view.View;

import com.torlatra.animatedweather.data.WeatherWeek;

public interface IGraphicProcessor {
	View getView();
	void onDestroy();
    boolean onKeyDown(int keyCode, KeyEvent event);
    void onResume();
    void updateWeather(WeatherWeek weather);
    void startDemo();
    void stopDemo();
}
