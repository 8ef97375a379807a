package com.torlatra.animatedweather.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.torlatra.animatedweather.WidgetManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.settings.SettingsMng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shown by the launcher when a widget is placed: picks the program the 4x2's upper half opens
 * (this app first, then every launchable program), enables the widget and asks for its first
 * picture.
 */
public class WidgetConfigActivity extends Activity
{
	private int _widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	// class names in the spinner's order; "" is this app
	private ArrayList<String> _activities = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config);
		
		_widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.app_name));
		_activities.add("");
		
		// Launchable programs of other packages, sorted by label; this app is the first entry.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> programs = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		Collections.sort(programs, new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo program : programs)
		{
			if (getPackageName().equals(program.activityInfo.packageName))
				continue;
			names.add(program.loadLabel(pm).toString());
			_activities.add(program.activityInfo.name);
		}
		
		final Spinner spinner = (Spinner)findViewById(R.id.SpinnerPrograms);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		Button done = (Button)findViewById(R.id.ButtonDone);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WidgetInfo inf = new WidgetInfo(_widgetId);
				inf.IsEnabled = true;
				inf.Activity = _activities.get(spinner.getSelectedItemPosition());
				SettingsMng.instance().saveObject(inf);
				
				WidgetManager.updateWidget();
				
				Intent result = new Intent();
				result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetId);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
