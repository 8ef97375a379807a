package com.torlatra.animatedweather;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.GLGraphicProcessor;
import com.torlatra.animatedweather.graphic.IFeedbackAction;
import com.torlatra.animatedweather.graphic.IGraphicProcessor;
import com.torlatra.animatedweather.graphic.StandartGraphicProcessor;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The weather screen: shows the scene of the OpenGL processor when the device has OpenGL ES 1.0 or
 * later, else the canvas one, forwards keys, resume and destroy to it, and carries out the
 * actions the scene asks for. Its menu starts the demo and chooses the background.
 */
public class AnimatedWeather extends Activity implements IFeedbackAction
{
	private static final int REQUEST_SEARCH = 1;
	private static final int REQUEST_IMAGE = 2;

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
			startActivityForResult(new Intent(this, SearchCityActivity.class), REQUEST_SEARCH);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * The panorama items pick backgrounds 0 to 4; the scene's background follows the setting.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int[] panoramas = { R.id.panorama_0, R.id.panorama_1, R.id.panorama_2, R.id.panorama_3, R.id.panorama_4 };
		for (int i = 0; i < panoramas.length; i++)
		{
			if (item.getItemId() == panoramas[i])
			{
				SettingsMng.instance().setInt(IntValue.SelectedBackground, i);
				return true;
			}
		}
		if (item.getItemId() == R.id.menu_demo)
		{
			SettingsMng.instance().setBool(BoolValue.IsDemo, true);
			processor.updateWeather(LocalDataMng.getDemoWeather());
			processor.startDemo();
			return true;
		}
		if (item.getItemId() == R.id.item_select_image)
		{
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A city picked on the search screen brings its weather. A picked image is copied into the
	 * file ResourceManager reads for background 5; setting 5 again also redraws a changed image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_SEARCH)
			updateWeather();
		else if (requestCode == REQUEST_IMAGE)
		{
			try
			{
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = openFileOutput(ResourceManager.SELECTED_IMAGE_FILE, MODE_PRIVATE);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.close();
				in.close();
				SettingsMng.instance().setInt(IntValue.SelectedBackground, 5);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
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
