/*
 * Describes one weather provider: a type chosen by setType or by a numeric id, and from it the
 * provider's names, site, drawable ids and a map of which advanced readings it supplies. The int
 * constructor and getId use inverse mappings, so an id taken from getId rebuilds the same type.
 * When the type matches no case, as with the default None, each lookup returns a fallback: a
 * not-available text, an empty site or drawable id 0.
 */
package com.torlatra.animatedweather.data;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.AdvInfoType;
import com.torlatra.animatedweather.enums.WeatherProviderType;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.StringValue;

import java.util.HashMap;

public class WeatherProviderInfo
{
	
	/**
	 * Starts as None, so an object from the no-argument constructor gives fallback values until
	 * setType is called.
	 */
	private WeatherProviderType type = WeatherProviderType.None;
	private HashMap<AdvInfoType, Boolean> infoList = new HashMap<AdvInfoType, Boolean>();
	
	public WeatherProviderType getType()
	{
		return type;
	}
	
	/**
	 * Must stay in step with the switch in the int constructor: Accuweather 0, Yr 1, Google 2,
	 * MyForecast 3. Any type without a case, None included, gives -1.
	 */
	public int getId()
	{
		switch (type)
		{
			case Accuweather:
				return 0;
			case Google:
				return 2;
			case MyForecast:
				return 3;
			case Yr:
				return 1;
		}
		return -1;
	}
	
	
	public String getShortName()
	{
		switch (type)
		{
			case Accuweather:
				return "Accuweather";
			case Google:
				return "Google";
			case MyForecast:
				return "MyForecast";
			case Yr:
				return "Yr";
		}
		return ResourceManager.getText(R.string.NA);
	}
	
	public String getName()
	{
		switch (type)
		{
			case Accuweather:
				return "Accuweather.com";
			case Google:
				return "Google";
			case MyForecast:
				return "MyForecast";
			case Yr:
				return "Yr.no";
		}
		return ResourceManager.getText(R.string.NA);
	}
		
	public int getLogoId()
	{
		switch (type)
		{
			case Accuweather:
				return R.drawable.logo_accuweather;
			case Google:
				return R.drawable.logo_google;
			case MyForecast:
				return R.drawable.logo_my_forecast;
			case Yr:
				return R.drawable.logo_yr_no;
		}
		return 0;
	}
	
	public int getIconId()
	{
		switch (type)
		{
			case Accuweather:
				return R.drawable.icon_accuweather;
			case Google:
				return R.drawable.icon_google;
			case MyForecast:
				return R.drawable.icon_my_forecast;
			case Yr:
				return R.drawable.icon_yr_no;
		}
		return 0;
	}
	
	/**
	 * A non-empty link stored in settings wins. Otherwise the site text of the current type is
	 * used, which for None is itself empty.
	 */
	public String getLink()
	{
		String link = SettingsMng.instance().getString(StringValue.WeatherProviderLink);
		if ("".equals(link))
		{
			link = getSite();
		}
		return link;
	}
	
	public String getSite()
	{
		switch (type)
		{
			case Accuweather:
				return "www.Accuweather.com";
			case Google:
				return "www.Google.com";
			case MyForecast:
				return "www.MyForecast.com";
			case Yr:
				return "www.Yr.no";
		}
		return "";
	}
	
	/**
	 * Returns the live map, not a copy, so a caller's edits change this object and are discarded
	 * by the next setType.
	 */
	public HashMap<AdvInfoType, Boolean> getProviderAdvInfo()
	{
		return infoList;
	}
	
	/**
	 * Seeds six false flags, including provider, which setType never writes. An unrecognised id in
	 * the int constructor keeps exactly these entries.
	 */
	public WeatherProviderInfo()
	{
		infoList.put(AdvInfoType.humidity, false);
		infoList.put(AdvInfoType.wind, false);
		infoList.put(AdvInfoType.barometer, false);
		infoList.put(AdvInfoType.sunriseset, false);
		infoList.put(AdvInfoType.uv, false);
		infoList.put(AdvInfoType.provider, false);
	}
	
	/**
	 * Ids 0 to 3 go through setType. Any other id leaves type None and the defaults above in
	 * place.
	 */
	public WeatherProviderInfo(int id)
	{
		this();
		switch (id)
		{
			case 0:
				setType(WeatherProviderType.Accuweather);
				break;
			case 1:
				setType(WeatherProviderType.Yr);
				break;
			case 2:
				setType(WeatherProviderType.Google);
				break;
			case 3:
				setType(WeatherProviderType.MyForecast);
				break;
		}
	}
	
	/**
	 * Clears the map before refilling it, so afterwards it holds only the five flags of the new
	 * type, with provider absent; None leaves it empty. Example: setType(Yr) gives wind, barometer
	 * and sunriseset true, humidity and uv false.
	 */
	public void setType(WeatherProviderType new_value)
	{
		type = new_value;
		infoList.clear();
		switch (type)
		{
			case Accuweather:
				infoList.put(AdvInfoType.humidity, true);
				infoList.put(AdvInfoType.wind, true);
				infoList.put(AdvInfoType.barometer, false);
				infoList.put(AdvInfoType.sunriseset, true);
				infoList.put(AdvInfoType.uv, true);
				break;
			case Yr:
				infoList.put(AdvInfoType.humidity, false);
				infoList.put(AdvInfoType.wind, true);
				infoList.put(AdvInfoType.barometer, true);
				infoList.put(AdvInfoType.sunriseset, true);
				infoList.put(AdvInfoType.uv, false);
				break;
			case Google:
				infoList.put(AdvInfoType.humidity, true);
				infoList.put(AdvInfoType.wind, true);
				infoList.put(AdvInfoType.barometer, false);
				infoList.put(AdvInfoType.sunriseset, false);
				infoList.put(AdvInfoType.uv, false);
				break;
			case MyForecast:
				infoList.put(AdvInfoType.humidity, true);
				infoList.put(AdvInfoType.wind, true);
				infoList.put(AdvInfoType.barometer, true);
				infoList.put(AdvInfoType.sunriseset, false);
				infoList.put(AdvInfoType.uv, true);
				break;				
		}
	}
}
