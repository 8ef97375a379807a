/*
 * Renders and refreshes each enabled widget of this provider. onUpdate asks the AppWidgetManager
 * for all of its ids and restores each id's WidgetInfo through SettingsMng. For the enabled ones
 * it draws a bitmap with WidgetManager and pushes it as RemoteViews, with a tap handler that opens
 * an activity. onReceive reruns that pass on the custom update action and on date changes, and
 * onDeleted saves a WidgetInfo for each removed id.
 */
package com.torlatra.animatedweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.widget.WidgetInfo;

public class WidgetProvider_2_1 extends AppWidgetProvider
{	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// The appWidgetIds argument is not read; the full id list is fetched here instead, which
		// is why onReceive can pass null.
		int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider_2_1.class));
		
		for ( int i = 0; i < ids.length; i++)
		{
			WidgetInfo inf = new WidgetInfo(ids[i]);
			// restoreObject fills inf in place, so IsEnabled below reflects what SettingsMng has
			// stored for this id.
			SettingsMng.instance().restoreObject(inf);
			
			if (inf.IsEnabled)
			{
				showNotice(context, "Updating id=" + String.valueOf(ids[i]));
				//Update
				RemoteViews updWidgetView = buildUpdate(context, inf);
		        
				// A null result skips updateAppWidget, so the widget keeps showing whatever it
				// last received.
				if (updWidgetView!=null)
					appWidgetManager.updateAppWidget(ids[i], updWidgetView);
			}
		}
	}
	
	
	private RemoteViews buildUpdate(Context context, WidgetInfo inf)
	{
        try
        {
        	RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_preview_2_1);
        	
        	// Only a bitmap with nonzero width and height is used; anything else falls through to
        	// return null.
        	Bitmap bmp = WidgetManager.getWidgetView(context, 0, inf);

        	if (bmp!=null && bmp.getWidth()!=0 && bmp.getHeight()!=0)
        	{
        		updateViews.setImageViewBitmap(R.id.ImageViewWidget_2_1, bmp);
		        
		        //Add callback to widget
		        {
		        	Intent defineIntent = new Intent();
		            
		            // State 1 opens the main AnimatedWeather activity; otherwise isBeta picks the
		            // beta or the free variant.
		            if (LicenseManager.getCurentState() == 1)
		            	defineIntent.setClass(context, AnimatedWeather.class);
		            else if (LicenseManager.isBeta())
		            	defineIntent.setClass(context, com.torlatra.animatedweather.beta.AnimatedWeather.class);
		            else
		            	defineIntent.setClass(context, com.torlatra.animatedweather.free.AnimatedWeather.class);
		            
		            PendingIntent                pendingIntent    = PendingIntent.getActivity(context, 0,  defineIntent, 0);
		            updateViews.setOnClickPendingIntent(R.id.ImageViewWidget_2_1, pendingIntent);
		        }
	        	
		        return updateViews;
        	}
        }
        catch( Exception e )
        {
			// Any failure while building is printed and turned into a null result, so onUpdate
			// moves on to the next id.
			e.printStackTrace();
        }
        
        return null;
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		for (int i : appWidgetIds)
		{
			WidgetInfo inf = new WidgetInfo(i);
			// The saved record is built from the id alone, without calling restoreObject first.
			SettingsMng.instance().saveObject(inf);
		}
		
		super.onDeleted(context, appWidgetIds);
	}

	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		showNotice(context, "onReceive: " + action);
		
        // Only the custom update action and date changes force a refresh here; super.onReceive
        // still runs afterwards so the standard widget broadcasts reach onUpdate and onDeleted.
        if (action!=null && (action.equals(WidgetManager.UPDATE_ACTION) 
        		|| action.equals(Intent.ACTION_DATE_CHANGED)))
        {
        	onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        
        super.onReceive(context, intent);
	}
	
	
	
	private void showNotice(Context context, String noty)
	{
	}
	
}
