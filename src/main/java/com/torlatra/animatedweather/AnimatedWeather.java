package com.torlatra.animatedweather;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.GLGraphicProcessor;
import com.torlatra.animatedweather.graphic.IFeedbackAction;
import com.torlatra.animatedweather.graphic.IGraphicProcessor;
import com.torlatra.animatedweather.graphic.StandartGraphicProcessor;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;

/**
 * The weather screen: shows the scene of the OpenGL processor when the device has OpenGL ES 1.0 or
 * later, else the canvas one, forwards keys, resume and destroy to it, and carries out the
 * actions the scene asks for.
 */
public class AnimatedWeather extends Activity implements IFeedbackAction
{

	private IGraphicProcessor processor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x10000)
			processor = new GLGraphicProcessor(this, this);
		else
			processor = new StandartGraphicProcessor(this, this);
		setContentView(processor.getView());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		processor.onResume();
	}

	@Override
	protected void onDestroy()
	{
		processor.onDestroy();
		super.onDestroy();
	}

	/**
	 * Keys the scene does not take go on to the activity (back closes it).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (processor.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While the demo plays the header reads "stop presentation": a tap ends the demo and shows the
	 * stored weather. Otherwise it opens the city search.
	 */
	@Override
	public void goToSearch()
	{
		if (SettingsMng.instance().getBool(BoolValue.IsDemo))
		{
			SettingsMng.instance().setBool(BoolValue.IsDemo, false);
			processor.stopDemo();
			processor.updateWeather(LocalDataMng.getWeather());
		}
		else
			startActivity(new Intent(this, SearchCityActivity.class));
	}

	@Override
	public void sendFeedback()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n\n");
		startActivity(intent);
	}

	@Override
	public void buyOnWeb()
	{
		openUri("https://play.google.com/store/apps/details?id=com.torlatra.animatedweather");
	}

	@Override
	public void buyOnMarket()
	{
		openUri("market://details?id=com.torlatra.animatedweather");
	}

	/**
	 * The update runs on its own thread; when it ends, the stored week goes to the scene on the UI
	 * thread. The scene is refreshed at once too, so it hides the update button while the update
	 * runs. The processor's constructor asks for an update before it is assigned; it refreshes the
	 * scene itself right after.
	 */
	@Override
	public void updateWeather()
	{
		WebProvider.updateWeather(new Runnable() {
			@Override
			public void run()
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						processor.updateWeather(LocalDataMng.getWeather());
					}
				});
			}
		});
		if (processor != null)
			processor.updateWeather(LocalDataMng.getWeather());
	}

	@Override
	public void goToWebPage()
	{
		openUri("http://" + LocalDataMng.getWeatherProviderInfo().getLink());
	}

	private void openUri(String uri)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
