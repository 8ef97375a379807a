package com.torlatra.animatedweather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.GeneralCityList;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import java.util.ArrayList;

/**
 * City search screen: finds cities by name on the weather server. A picked city becomes the one
 * the updates use; the autolocation button goes back to the current location. Either ends the
 * screen with RESULT_OK, so the weather screen fetches the weather for the new choice.
 */
public class SearchCityActivity extends Activity
{
	private EditText _txtCity = null;
	private ListView _list = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.search );
		
		_txtCity = (EditText)findViewById( R.id.TxtCity );
		_list = (ListView)findViewById( R.id.TxtList );
		
		findViewById( R.id.BtnSearch ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				search();
			}
		});
		
		findViewById( R.id.buttonAutolocation ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				SettingsMng.instance().setBool( BoolValue.IsAutolocation, true );
				SettingsMng.instance().setString( StringValue.CityId, "" );
				setResult( RESULT_OK );
				finish();
			}
		});
		
		_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				GeneralCityList cities = LocalDataMng.getCityList();
				SettingsMng.instance().setString( StringValue.CityId, cities.getId( position ) );
				SettingsMng.instance().setString( StringValue.CityName, cities.getName( position ) );
				SettingsMng.instance().setBool( BoolValue.IsAutolocation, false );
				setResult( RESULT_OK );
				finish();
			}
		});
		
		// The last search is kept in LocalDataMng, so a recreated screen shows it again.
		_txtCity.setText( LocalDataMng.InputCityName );
		showCities( LocalDataMng.getCityList() );
	}
	
	/**
	 * An empty name searches nothing. The search runs off the UI thread; its list replaces the
	 * shown one when it arrives.
	 */
	private void search()
	{
		final String name = _txtCity.getText().toString().trim();
		if ( name.length() == 0 )
		{
			Toast.makeText( this, R.string.select_city_eng, Toast.LENGTH_SHORT ).show();
			return;
		}
		
		Toast.makeText( this, R.string.searching, Toast.LENGTH_SHORT ).show();
		new Thread( new Runnable() {
			@Override
			public void run() {
				final GeneralCityList cities = WebProvider.searchCity( name );
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						LocalDataMng.InputCityName = name;
						LocalDataMng.setCityList( cities );
						showCities( cities );
						if ( cities == null )
							Toast.makeText( SearchCityActivity.this, R.string.error_connecting, Toast.LENGTH_SHORT ).show();
						else if ( cities.size() == 0 )
							Toast.makeText( SearchCityActivity.this, R.string.not_found, Toast.LENGTH_SHORT ).show();
					}
				});
			}
		}).start();
	}
	
	private void showCities( GeneralCityList cities )
	{
		ArrayList<String> names = ( cities != null ) ? cities.getNames() : new ArrayList<String>();
		_list.setAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, names ) );
	}
}
