/*
 * Builds the wallpaper preference screen, fills each control from SettingsMng, and writes every
 * change straight back through it. The thermometer position comes from the XML layout, while the
 * two checkboxes are created in code and appended to the "wallpaperSettings" screen.
 */
package com.torlatra.animatedweather.wallpaper;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;

public class LiveWallpaperSettings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.wallpaper_settings);
        
        ListPreference pos = (ListPreference)findPreference("t_position");
        // The stored int is used as an entry index, while the listener below saves the parsed
        // entry value, so the entry values must equal their indexes (0, 1, 2) for the selection to
        // round-trip.
        pos.setValueIndex(SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos)); 
        pos.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// The ListPreference passes its entry value as a String, so it is parsed before
				// being saved; returning true lets the preference keep the new selection.
				SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, Integer.parseInt((String)newValue));
				return true;
			}
		});
        
        PreferenceScreen wallpaperSettings = (PreferenceScreen)findPreference("wallpaperSettings");
        
        CheckBoxPreference move = new CheckBoxPreference(this);
        move.setTitle(R.string.move_day_position);
        // The checked state is taken from SettingsMng rather than from the preference's own
        // storage, so the checkbox always reflects the setting the painting thread reads.
        move.setChecked(SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide));
        move.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// A CheckBoxPreference delivers its new state as a Boolean, so the cast matches
				// what this listener receives.
				SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, (Boolean)newValue);
				return true;
			}
		});
        wallpaperSettings.addPreference(move);
        
        CheckBoxPreference effect = new CheckBoxPreference(this);
        effect.setTitle(R.string.show_click_effect);
        effect.setChecked(SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper));
        effect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, (Boolean)newValue);
				return true;
			}
		});
        wallpaperSettings.addPreference(effect);
    }

    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();    
    }
}
