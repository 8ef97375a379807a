/*
 * Builds the animated weather scene as a list of OpenGL sprites handed to one renderer on a single
 * surface view, and keeps those sprites in step with a day navigator. When the navigator reports a
 * selected day, its listener pushes the weather card into the thermometer, info, sun, cloud, rain,
 * darkness and lightning sprites and chooses which buttons and labels to show. Touches are owned
 * by one sprite at a time: the sprite that accepts the press is remembered and receives the moves
 * and the release. Key presses and background swipes move the navigator between days and weeks or
 * toggle full mode.
 */
package com.torlatra.animatedweather.graphic;

import android.app.Activity;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torlatra.animatedweather.LicenseManager;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.WebProvider;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherProviderInfo;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.enums.WebStatus;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.OpenGLSurfaceView;
import com.torlatra.animatedweather.graphic.gl.SimpleGLRenderer;
import com.torlatra.animatedweather.graphic.gl.sprite.GLBackgroundSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLBtnSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLCloudSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLDarkSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLDayNavigatorSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLInfoSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLLabel;
import com.torlatra.animatedweather.graphic.gl.sprite.GLLaitningSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLProviderInfoSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLRainSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLSunSprite;
import com.torlatra.animatedweather.graphic.gl.sprite.GLTermometrSprite;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;

import java.util.ArrayList;
import java.util.List;

public class GLGraphicProcessor implements IGraphicProcessor{

	private OpenGLSurfaceView _GLSurfaceView;
	
	private GLBackgroundSprite _background;
	private GLInfoSprite _info;
	private GLLaitningSprite _lait;
	private GLDayNavigatorSprite _navigator;
	/**
	 * Shared with the lightning and sun sprites, which receive it in the constructor. The weather
	 * listener switches it dark for a day without a card.
	 */
	private GLDarkSprite _dark;
	private GLSunSprite _sun;
	private GLTermometrSprite _termometr;
	private GLCloudSprite _cloud;
	private GLRainSprite _rain;
	/**
	 * Created only in beta builds and null otherwise, so each use below is guarded by
	 * LicenseManager.isBeta().
	 */
	private GLBtnSprite _feedbackBtn;
	private GLProviderInfoSprite _providerInfoSprite;	
	private GLBtnSprite _mainButton;
	private GLBtnSprite _buyButton;
	private GLLabel _lblDesc;
	private GLLabel _lblNotify;
	
	public GLGraphicProcessor(Activity act, final IFeedbackAction actions)
	{
		GLSpriteFactory.setHardwareBuffersMode(false);
		SimpleGLRenderer spriteRenderer = new SimpleGLRenderer(act);

		_background = new GLBackgroundSprite();
		
		_info = new GLInfoSprite(act);
		_info.setClickListners(new Runnable() {
			public void run() 
			{
				actions.goToSearch();
			}
		});
		_GLSurfaceView = new OpenGLSurfaceView(act);		
		_navigator = new GLDayNavigatorSprite();
		
		_dark = new GLDarkSprite();
		_lait = new GLLaitningSprite(_dark);
		_sun = new GLSunSprite(_dark);
		_cloud = new GLCloudSprite();		
		_rain = new GLRainSprite();		
		_termometr = new GLTermometrSprite();
		_providerInfoSprite = new GLProviderInfoSprite(act);
		if (LicenseManager.isBeta())
		{
			_feedbackBtn = new GLBtnSprite();
			_feedbackBtn.setBtnImage(R.drawable.btn_feedback, R.drawable.btn_feedback_push);
			_feedbackBtn.setPosition(0, 56, Paint.Align.LEFT);
			_feedbackBtn.setVisible(true);
			_feedbackBtn.setListner(new View.OnClickListener() {
				public void onClick(View v) {
					actions.sendFeedback();
				}
			});			
		}
		
		_mainButton = new GLBtnSprite();		
		_mainButton.setPosition(50, 38, Paint.Align.CENTER);
		_buyButton = new GLBtnSprite();		
		_buyButton.setPosition(50, 50, Paint.Align.CENTER);
		_lblDesc = new GLLabel();			
		_lblDesc.setPos(50, 34, Paint.Align.CENTER);
		_lblNotify = new GLLabel();			
		_lblNotify.setPos(50, 66, Paint.Align.CENTER);
		
		_buyButton.setText(ResourceManager.getText(R.string.onOther));
		_buyButton.setListner(new View.OnClickListener(){
			public void onClick(View v) {				
				actions.buyOnWeb();		
			}			
		});
		
		_navigator.SetOnWeatherChangeListner(new GLDayNavigatorSprite.GLOnWeatherChangeListner()
		{
			public void weatherChange(WeatherCard newWeather, int day)
			{
				// The provider card appears only on day 3 while the license state is 0, and the
				// info panel is reset to position 0 at the same time. The null check covers the
				// card's nullable field.
				if (_providerInfoSprite != null && LicenseManager.getCurentState() == 0)
				{		
					WeatherProviderInfo provInf = LocalDataMng.getWeatherProviderInfo();
					if (day == 3 && provInf != null)
					{
						_info.setPos(0);
						_providerInfoSprite.setVisible(true);
						_providerInfoSprite.setInfo(provInf.getLogoId(), provInf.getSite(), provInf.getLink());
					}
					else
					{					
						_providerInfoSprite.setVisible(false);
					}
				}				
				// The main and buy buttons and both labels are hidden first. Only the branch that
				// needs them turns them back on, so an earlier day's prompt does not stay on
				// screen.
				_buyButton.setVisible(false);
				_mainButton.setVisible(false);
				_lblDesc.setVisible(false);
				_lblNotify.setVisible(false);
				_termometr.update(newWeather);
				_info.update(newWeather);
				_sun.setDay(day);
				// A present card drives rain, clouds and lightning from its own fields. A null
				// card clears all three, hides the sun and darkens the scene.
				if (newWeather != null)
				{					
					_rain.UpdateData(newWeather.precipitationType);
					_cloud.UpdateData(newWeather.cloudType);					
					
					_dark.setDark(false);
					_sun.setVisible(true);
					_lait.setLaitning(newWeather.isLighting);
					if (LicenseManager.isBeta())
					{
						_feedbackBtn.setVisible(true);
					}
				}
				else
				{					
					_rain.UpdateData(PrecipitationType.none);
					_cloud.UpdateData(CloudType.none);
					_dark.setDark(true);
					_sun.setVisible(false);
					_lait.setLaitning(false);
																			
					int state = LicenseManager.getCurentState();				
	
					// With license state 0 on day 3, the empty day shows an upgrade prompt. The
					// main button calls buyOnMarket, and the buy button calls buyOnWeb but is
					// hidden when LicenseManager.isAmazon() is true. The feedback button is hidden
					// while the prompt shows.
					if (state == 0 && day == 3)
					{
						_mainButton.setText(ResourceManager.getText(R.string.onMarket));					
						_lblDesc.setText(ResourceManager.getText(R.string.onlyInPro), 16*ResourceManager.getDensity());
						_lblNotify.setText(ResourceManager.getText(R.string.proEnch), 8*ResourceManager.getDensity());
						_mainButton.setListner(new View.OnClickListener(){
							public void onClick(View v) {				
								actions.buyOnMarket();
							}			
						});
						_mainButton.setVisible(true);
						_lblDesc.setVisible(true);
						_lblNotify.setVisible(true);
						 boolean isAmazon = LicenseManager.isAmazon();
						_buyButton.setVisible(!isAmazon);
						if (LicenseManager.isBeta())
						{
							_feedbackBtn.setVisible(false);
						}
					}
					else
					{
						if (LicenseManager.isBeta())
						{
							_feedbackBtn.setVisible(true);
						}
						
						// On day 0, when the stored weather reports provider id 1, a notice about
						// missing provider data is shown under a main button with empty text and
						// no click listener, in place of the update prompt.
						if (day == 0 && LocalDataMng.getWeather() != null && LocalDataMng.getWeather().getProviderId() == 1)
						{
							_mainButton.setText("");
							_mainButton.setListner(null);
							_mainButton.setVisible(true);	
							_lblDesc.setVisible(true);
							_lblNotify.setVisible(true);
							_lblDesc.setText("", 20);
							_lblNotify.setText(ResourceManager.getText(R.string.missedProviderData), 10*ResourceManager.getDensity());											
						}
						else
						{
							_mainButton.setText(ResourceManager.getText(R.string.btnUpdate));	
							_lblDesc.setText("", 20);
							_lblNotify.setText("", 20);							
							_mainButton.setListner(new View.OnClickListener(){
								public void onClick(View v) {				
									actions.updateWeather();
								}			
							});
							// The update button and its labels are hidden while WebProvider's last
							// status is UPDATING_WEATHER.
							_mainButton.setVisible(WebProvider.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);
							_lblDesc.setVisible(WebProvider.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);
							_lblNotify.setVisible(WebProvider.getLastWeatherStatus() != WebStatus.UPDATING_WEATHER);
						}
					}
				}
			}
			
			// The background is updated with the time before its dislocation is read, so the
			// clouds take the offset for the same time.
			public void dayChange(float time)
			{
				_background.update(time);				
				_dark.update(time);
				_sun.setDayTime(time);
				_cloud.setCurentDislocation(_background.getDislocation());
			}
			
			public void goToWeb()
			{
				actions.goToWebPage();
			}
		});
		
		// In demo mode the navigator gets demo weather from LocalDataMng and starts playing it;
		// any touch or key press later stops it. Otherwise a missing stored forecast asks for an
		// update, and the navigator is still given the current, possibly null, weather.
		if (SettingsMng.instance().getBool(BoolValue.IsDemo))
		{
			_navigator.update(LocalDataMng.getDemoWeather());
			_navigator.startDemo();
		}
		else
		{
			if (LocalDataMng.getWeather() == null)
			{
				actions.updateWeather();
			}
			_navigator.update(LocalDataMng.getWeather());
		}
		
		// Horizontal drags scroll the navigator, vertical swipes step whole weeks, and a tap
		// toggles full mode.
		_background.setSwipListner(new GLBackgroundSprite.GLOnSwipListner(){
			public void OnDxSwip(float dx) {				
				_navigator.onSwip(dx);
			}
			public void OnStopSwip() {				
				_navigator.onStopSwip();
			}
			public void OnUpSwip(){
				_navigator.nextWeekPos();
			}
			public void OnDownSwip(){
				_navigator.prevWeekPos();
			}
			public void OnClick(){
				fullMode();
			}			
		});
		
		// Sprites are handed to the renderer in this order. The provider card is included only for
		// license state 0, and the feedback button only in beta builds.
		List<GLDrawElement> renderableArray = new ArrayList<GLDrawElement>();
		renderableArray.add(_background);	
		renderableArray.add(_sun);
		renderableArray.add(_cloud);
		renderableArray.add(_rain);	
		renderableArray.add(_dark);
		renderableArray.add(_lait);
		renderableArray.add(_termometr);
		renderableArray.add(_mainButton);	
		renderableArray.add(_buyButton);	
		renderableArray.add(_lblDesc);	
		renderableArray.add(_lblNotify);	
		if (LicenseManager.isBeta())
		{
			renderableArray.add(_feedbackBtn);
		}
		if (LicenseManager.getCurentState()==0)
		{
			renderableArray.add(_providerInfoSprite);
		}
		renderableArray.add(_navigator);		
		renderableArray.add(_info);
		
		// The positions saved for full mode start at 0, and both panels are placed there.
		_infoPos = 0;
		_navPos = 0;
		
		_info.setPos(_infoPos);
		_navigator.setPos(_navPos);
		
		Runtime r = Runtime.getRuntime();
		r.gc();
				
		spriteRenderer.setSprites(renderableArray);
		_GLSurfaceView.setRenderer(spriteRenderer);
		_GLSurfaceView.setOnTouchListener(new TouchListener());
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);		
	}
	
	public View getView() {				
		return _GLSurfaceView;
	}	
	
	/**
	 * Sprite that accepted the current press. It receives every move and the release, and is
	 * cleared on release.
	 */
	private GLDrawElement _selectSprite = null;
	private int _infoPos = 0;
	private int _navPos = 0;
	
	// Toggles between full-screen mode (both panels at position 2) and the previously saved positions
	public void fullMode()
	{
		// Positions are saved only while at least one panel is below 2, and only positions up to 2
		// are kept. Example: navigator 0 and info 1 are saved and both move to 2; the next call
		// finds both at 2 and restores 0 and 1. With navigator 3 and info 1, only info's 1 is
		// saved before both go to 2.
		if (_navigator.getPos() < 2 || _info.getPos() < 2)
		{
			if (_navigator.getPos() <= 2)
			{
				_navPos = _navigator.getPos();
			}
			if (_info.getPos() <= 2)
			{
				_infoPos = _info.getPos();
			}
		}
		if (_navigator.getPos() == 2 && _info.getPos() == 2)
		{
			_info.setPos(_infoPos);
			_navigator.setPos(_navPos);			
		}
		else
		{
			_info.setPos(2);
			_navigator.setPos(2);
		}
	}
	
	/**
	 * The first sprite in this order that accepts the press owns the gesture. The background is
	 * tried last, so it gets only presses that no other sprite took. The provider card is tested
	 * only when LicenseManager.isFree() is true, and the feedback button only in beta builds. Any
	 * press also stops the demo.
	 */
	private void onDown(float sx, float sy) {
		try
		{
			_navigator.stopDemo();
			if (_navigator.onDown(sx, sy))
			{
				_selectSprite = _navigator;
			}
			else if (_info.onDown(sx, sy))
			{
				_selectSprite = _info;
			}
			else if (_mainButton.onDown(sx, sy))
			{
				_selectSprite = _mainButton;
			}
			else if (_buyButton.onDown(sx, sy))
			{
				_selectSprite = _buyButton;
			}
			else if (LicenseManager.isFree() && _providerInfoSprite.onDown(sx, sy))
			{
				_selectSprite = _providerInfoSprite;
			}
			else if (LicenseManager.isBeta() && _feedbackBtn.onDown(sx, sy))
			{
				_selectSprite = _feedbackBtn;				
			}			
			else if (_background.onDown(sx, sy))
			{
				_selectSprite = _background;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onMove(float sx, float sy) {
		try
		{
			if (_selectSprite != null)
			{
				_selectSprite.onMove(sx, sy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clearing the selection means moves after the release reach no sprite until the next accepted
	 * press.
	 */
	private void onUp(float sx, float sy) {
		if (_selectSprite != null)
		{
			_selectSprite.onUp(sx, sy);
		}
		_selectSprite = null;
	}
	
	class TouchListener implements View.OnTouchListener
	{
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;
			float sx = event.getX();
			float sy = event.getY();
			// Only down, move and up are handled. Any other action returns false and leaves the
			// current selection as it was.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(sx, sy);
				break;
			case MotionEvent.ACTION_MOVE:
				onMove(sx, sy);
				break;
			case MotionEvent.ACTION_UP:
				onUp(sx, sy);
				break;
			default:
				result = false;
			}
			return result;
		}
	}

	public void onDestroy() {
		
	}

	/**
	 * Any key stops the demo. D-pad up and down step weeks, left and right step days, and center
	 * toggles full mode; other keys are reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		_navigator.stopDemo();	
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			_navigator.prevWeekPos();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			_navigator.nextWeekPos();
			return true;
		}		
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			_navigator.nextDayPos();
			return true;
		}		
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			_navigator.prevDayPos();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			fullMode();
			return true;
		}		
		
		return false;
	}

	public void onResume() {
		_termometr.update();
		_info.update();
	}
	
	/**
	 * Only the navigator receives the new weather. The other sprites change only when the
	 * navigator calls the weatherChange listener set in the constructor.
	 */
	public void updateWeather(WeatherWeek weather)
	{
		_navigator.update(weather);
	}
	
	public void startDemo()
	{
		_navigator.startDemo();
	}
	
	public void stopDemo()
	{
		_navigator.stopDemo();
	}	
}
