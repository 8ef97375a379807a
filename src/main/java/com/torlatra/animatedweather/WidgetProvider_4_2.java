/*
 * Renders and refreshes the enabled widgets of this provider, storing each rendered bitmap as a
 * PNG in the app's files directory and pointing the widget image at that file. onUpdate walks
 * every id the AppWidgetManager reports, restores its WidgetInfo, and hands enabled ones to
 * buildUpdate. buildUpdate draws the bitmap via WidgetManager, writes it under one of two
 * alternating names, and wires two tap areas to activities. onReceive forces that pass on the
 * custom update and time actions, date changes and screen-on, and onDeleted saves a WidgetInfo per
 * removed id.
 */
package com.torlatra.animatedweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.widget.WidgetInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WidgetProvider_4_2 extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			// The passed ids are ignored in favour of every id registered for this class, which
			// lets onReceive pass null.
			int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider_4_2.class));

			// Counts enabled widgets for the summary notice; for example, 2 enabled out of 3 ids
			// gives "UPD = 2/3".
			int updCount = 0;

			for (int i = 0; i < ids.length; i++)
			{
				WidgetInfo inf = new WidgetInfo(ids[i]);
				SettingsMng.instance().restoreObject(inf);

				if (inf.IsEnabled)
				{
					Log.v(getClass().getName(), "Update Widget [" + String.valueOf(ids[i]) + "]");
					updCount++;
					showNotice(context, "Updating id=" + String.valueOf(ids[i]));
					RemoteViews rv = buildUpdate(context, inf);

					if (rv != null)
						appWidgetManager.updateAppWidget(ids[i], rv);
				}
			}

			showNotice(context, "UPD = " + String.valueOf(updCount) + "/" + String.valueOf(ids.length));
		}
		catch (Exception e)
		{
			// The whole pass sits in one try, so an exception ends the loop and the remaining ids
			// are not updated.
			showNotice(context, e.getMessage());
			e.printStackTrace();
		}
	}


	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for (int i : appWidgetIds)
		{
			WidgetInfo inf = new WidgetInfo(i);
			SettingsMng.instance().saveObject(inf);
		}

		super.onDeleted(context, appWidgetIds);
	}


	private RemoteViews buildUpdate(Context context, WidgetInfo inf)
	{
		try
		{
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_preview_4_2);

			Bitmap bmp = WidgetManager.getWidgetView(context, 1, inf);

			if (bmp != null && bmp.getWidth() != 0 && bmp.getHeight() != 0)
			{
				// Alternate between two file names so the launcher sees a new URI each update
				String fileName0 = "widget_4_2_" + inf.GetId() + "_0.png";
				String fileName1 = "widget_4_2_" + inf.GetId() + "_1.png";

				String fileName;
				// getFileStreamPath resolves the same location that openFileOutput writes to for a
				// given name, so f matches the file written below.
				File f0 = context.getFileStreamPath(fileName0);
				File f1 = context.getFileStreamPath(fileName1);
				File f;

				// With no file yet, _0 is written; the next call finds _0, deletes it and writes
				// _1; the call after finds _1, deletes it and writes _0 again.
				if (f0.exists())
				{
					f0.delete();

					f = f1;
					fileName = fileName1;
				}
				else if (f1.exists())
				{
					f1.delete();

					f = f0;
					fileName = fileName0;
				}
				else
				{
					f = f0;
					fileName = fileName0;
				}

				try
				{
					FileOutputStream out = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					// A write failure drops the whole update, so the widget keeps its previous
					// image.
					return null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}

				// The image URI is set only when the write produced the file; otherwise the views
				// still go out with their tap handlers.
				if (f.exists())
				{
					Uri fileUri = Uri.parse(f.getAbsolutePath());
					updateViews.setImageViewUri(R.id.ImageViewMain, fileUri);
				}

				// Add callback to widget
				{
					Intent defineIntentUp = new Intent();

					// A non-empty Activity is read as a full class name whose package is
					// everything before the last dot, e.g. "a.b.C" targets package "a.b" and class
					// "a.b.C"; an empty one falls back to LicenseManager's main class.
					if (!"".equals(inf.Activity))
					{
						defineIntentUp.setAction(Intent.ACTION_VIEW);
						defineIntentUp.setClassName(inf.Activity.substring(0, inf.Activity.lastIndexOf('.')), inf.Activity);
					}
					else
					{
						defineIntentUp.setClass(context, LicenseManager.getMainClass());
					}

					PendingIntent pendingIntentUp = PendingIntent.getActivity(context, 0, defineIntentUp, 0);
					updateViews.setOnClickPendingIntent(R.id.ImageViewWidget_4_2_up, pendingIntentUp);

					// The lower area always opens the main class; when Activity is empty, both
					// intents are equivalent and use request code 0, so the two areas share one
					// PendingIntent.
					Intent defineIntentDown = new Intent();

					defineIntentDown.setClass(context, LicenseManager.getMainClass());

					PendingIntent pendingIntentDown = PendingIntent.getActivity(context, 0, defineIntentDown, 0);
					updateViews.setOnClickPendingIntent(R.id.ImageViewWidget_4_2_down, pendingIntentDown);
				}
			}
			else
			{
				// Returning null here makes onUpdate skip updateAppWidget for this id.
				updateViews = null;
			}

			return updateViews;
		}
		catch (Exception e)
		{
			showNotice(context, e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
	
	
	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		showNotice(context, "onReceive: " + action);
		
        // Compared with the other provider, the time action and screen-on also force a refresh;
        // super.onReceive then still handles the standard widget broadcasts.
        if (action!=null && (action.equals(WidgetManager.UPDATE_ACTION) 
        		|| action.equals(WidgetManager.UPDATE_ACTION_TIME) 
        		|| action.equals(Intent.ACTION_DATE_CHANGED) 
        		|| action.equals(Intent.ACTION_SCREEN_ON)))
        {
        	onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        
        super.onReceive(context, intent);
	}
	

	
	public static void showNotice(Context context, String noty)
	{
	}
}
