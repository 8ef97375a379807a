/*
 * Builds a canvas-drawn weather scene from sprites, connects their listeners to the
 * IFeedbackAction callbacks, and routes touch and D-pad input to them. The constructor creates the
 * sprites and registers a navigator listener that reconfigures the sun, clouds, rain, darkness,
 * lightning, thermometer, info and buttons for the selected day. It then loads demo or stored
 * weather and hands one list of sprites to both the renderer and a Mover. A touch picks one sprite
 * on ACTION_DOWN and keeps feeding it moves until ACTION_UP. The navigator and info sprites share
 * a position pair that fullMode toggles between a saved layout and position 2.
 */
package com.torlatra.animatedweather.graphic;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torlatra.animatedweather.LicenseManager;
import com.torlatra.animatedweather.Mover;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.WebProvider;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherProviderInfo;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.enums.WebStatus;
import com.torlatra.animatedweather.graphic.standart.CanvasSurfaceView;
import com.torlatra.animatedweather.graphic.standart.Renderable;
import com.torlatra.animatedweather.graphic.standart.SimpleCanvasRenderer;
import com.torlatra.animatedweather.graphic.standart.sprite.BackgroundSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.BtnSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.ButtonSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.CloudSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.DarkSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.DayNavigatorSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.InfoSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.LaitningSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.ProviderInfoSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.RainSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.SunSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.TermometrSprite;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;

import java.util.ArrayList;

public class StandartGraphicProcessor implements IGraphicProcessor {
	private CanvasSurfaceView mCanvasSurfaceView;
	private DayNavigatorSprite navigator;
	private BackgroundSprite background;
	private DarkSprite dark;
	private LaitningSprite lait;
	private SunSprite sun;
	private CloudSprite cloud;
	private RainSprite rain;
	private TermometrSprite termometr;
	private ProviderInfoSprite providerInfoSprite;
	private BtnSprite feedbackBtn;
	private ButtonSprite mainButton;
	private ButtonSprite buyButton;
	private InfoSprite info;
	/**
	 * Sprite that accepted the current gesture's ACTION_DOWN; onUp resets it to null, so between
	 * gestures it is null.
	 */
	private Renderable selectSprite = null;
	/**
	 * Saved info and navigator positions that fullMode restores when leaving the position-2
	 * layout; both start at 0.
	 */
	private int info_pos = 0;
	private int nav_pos = 0;

	/**
	 * act supplies the context and the display metrics; actions receives every user command
	 * (feedback, purchases, update, web page, search) raised by the sprites.
	 */
	public StandartGraphicProcessor(Activity act, IFeedbackAction actions) {
		mCanvasSurfaceView = new CanvasSurfaceView(act);
        SimpleCanvasRenderer spriteRenderer = new SimpleCanvasRenderer();
        //Создаем саму сцену и все спрайты					
		navigator = new DayNavigatorSprite();
		background = new BackgroundSprite();					
		dark = new DarkSprite();					
		lait = new LaitningSprite(dark);					
		sun = new SunSprite(dark);					
		cloud = new CloudSprite();					
		rain = new RainSprite();					
		termometr = new TermometrSprite();					
		providerInfoSprite = new ProviderInfoSprite(act);
		// The feedback button exists only in beta builds; every later use of feedbackBtn is
		// guarded by isBeta, so outside beta it stays null and is never touched.
		if(LicenseManager.isBeta())
		{
			feedbackBtn = new BtnSprite();
			feedbackBtn.setBtnImage(R.drawable.btn_feedback, R.drawable.btn_feedback_push);
			feedbackBtn.setPosition(0, 52);
			feedbackBtn.setVisible(true);
			feedbackBtn.setListner(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					actions.sendFeedback();					
				}
			});
		}
		mainButton = new ButtonSprite();
		buyButton = new ButtonSprite();
		buyButton.setTopOffset(1);
		buyButton.setText(ResourceManager.getText(R.string.onOther));
		buyButton.setListner(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				actions.buyOnWeb();
			}
		});	
		
		navigator.SetOnWeatherChangeListner(new DayNavigatorSprite.OnWeatherChangeListner() {			
			@Override
			public void weatherChange(WeatherCard newWeather, int day) {
				// The provider panel is shown only when the license state is 0, the selected day
				// index is 3 and provider info is stored; showing it also moves info back to
				// position 0.
				if(providerInfoSprite != null && LicenseManager.getCurentState() == 0)
				{
					WeatherProviderInfo provInf = LocalDataMng.getWeatherProviderInfo();
						
					if(day == 3 && provInf != null)
					{	
						info.setPos(0);
						providerInfoSprite.setVisible(true);
						providerInfoSprite.setInfo(
								provInf.getLogoId(), 
								provInf.getSite(), 
								provInf.getLink());
					}
					else
					{
						providerInfoSprite.setVisible(false);
					}
				}	
				
				// Both buttons are hidden first, so each branch below only has to switch on the
				// ones it needs.
				buyButton.setVisible(false);
				mainButton.setVisible(false);
				termometr.update(newWeather);
				info.update(newWeather);
				sun.setDay(day);
				// A non-null card draws that day's weather. A null card darkens the scene, removes
				// rain, clouds, sun and lightning, and uses mainButton to explain the gap.
				if(newWeather != null)
				{
					rain.UpdateData(newWeather.precipitationType);
					cloud.UpdateData(newWeather.cloudType);
					dark.setDark(false);
					sun.setVisible(true);
					lait.setLaitning(newWeather.isLighting);
					if(LicenseManager.isBeta())
						feedbackBtn.setVisible(true);
				}
				else
				{
					rain.UpdateData(PrecipitationType.none);
					cloud.UpdateData(CloudType.none);
					dark.setDark(true);
					sun.setVisible(false);
					lait.setLaitning(false);
					int state = LicenseManager.getCurentState();
					
					// With state 0 on day 3 the gap is a paid feature: mainButton offers the
					// market purchase, and buyButton offers the web purchase except on Amazon
					// builds. The feedback button is hidden so it does not overlap them.
					if(state == 0 && day == 3)
					{
						mainButton.setText(ResourceManager.getText(R.string.onMarket), 
								ResourceManager.getText(R.string.onlyInPro), 
								ResourceManager.getText(R.string.proEnch));
						mainButton.setListner(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								actions.buyOnMarket();
							}
						});
						mainButton.setVisible(true);
						buyButton.setVisible(!LicenseManager.isAmazon());
						if(LicenseManager.isBeta())
							feedbackBtn.setVisible(false);
						
					}
					else
					{
						if(LicenseManager.isBeta())
							feedbackBtn.setVisible(true);
						
						// On day 0, when the stored weather comes from provider id 1, a plain
						// message is shown. Its listener is replaced with null, so the listener
						// set for a previously selected day is dropped.
						if(day == 0 && 
								LocalDataMng.getWeather() != null &&
								LocalDataMng.getWeather().getProviderId() == 1)
						{
							mainButton.setText("", "", ResourceManager.getText(R.string.missedProviderData));
							mainButton.setListner(null);
							mainButton.setVisible(true);
						}
						else
						{							
							mainButton.setText(ResourceManager.getText(R.string.btnUpdate), "");
							
							mainButton.setListner(new View.OnClickListener() {				
								@Override
								public void onClick(View v) {
									actions.updateWeather();
								}
							});
							
							// The update button is left hidden while WebProvider reports that a
							// weather update is already running.
							mainButton.setVisible(WebProvider.getLastWeatherStatus() != 
									WebStatus.UPDATING_WEATHER);
						}
					}					
				}
			}
			
			@Override
			public void goToWeb() {					
				actions.goToWebPage();				
			}				
			@Override
			public void dayChange(float time) {
				background.update(time);
				dark.update(time);
				sun.setDayTime(time);
				cloud.setCurentDislocation(background.getDislocation());
			}
		});	
		
		// info must be created before navigator.update below, because the listener registered
		// above dereferences info whenever it reports a weather change.
		info = new InfoSprite(act);
		info.setClickListners(new Runnable() {			
			@Override
			public void run() {		
				actions.goToSearch(); 
			}
		});
		
		//Обновляем сцену
		
		if(SettingsMng.instance().getBool(BoolValue.IsDemo))
		{
			navigator.update(LocalDataMng.getDemoWeather());
			navigator.startDemo();
		}
		else
		{
		    if(LocalDataMng.getWeather() == null)
			    actions.updateWeather();
			navigator.update(LocalDataMng.getWeather());
		}
		
		//А так же добавляем ей управление :-)
		background.listner = new BackgroundSprite.OnSwipListner() {
			
			@Override
			public void OnUpSwip() {
				navigator.nextWeekPos();				
			}
			
			@Override
			public void OnStopSwip() {
				navigator.onStopSwip();				
			}
			
			@Override
			public void OnDxSwip(float dx) {
				navigator.onSwip(dx);				
			}
			
			@Override
			public void OnDownSwip() {
				navigator.prevWeekPos();				
			}
			
			@Override
			public void OnClick() {
				fullMode();
			}
		};

        //Создаем лист отображаемых элементов
        ArrayList<Renderable> renderableArray = new ArrayList<Renderable>();
        //Добавляем их в заданном порядке
        renderableArray.add(background);   
        renderableArray.add(sun);     
        renderableArray.add(cloud);        
        renderableArray.add(rain);      
        renderableArray.add(dark);
        renderableArray.add(lait);
        renderableArray.add(termometr);        
        renderableArray.add(mainButton);
        renderableArray.add(buyButton);
        // These two additions match the creation guards: feedbackBtn is added only where it
        // exists, and the provider panel only under the same license state that weatherChange
        // checks.
        if(LicenseManager.isBeta())
        	renderableArray.add(feedbackBtn);
        if(LicenseManager.getCurentState() == 0)
        	renderableArray.add(providerInfoSprite);
        renderableArray.add(navigator);        
        renderableArray.add(info);
        // Starting both at 0 gives this trace: the first fullMode saves 0/0 and moves both sprites
        // to 2, and the next call sees 2/2 and restores 0/0.
        info_pos = 0;
        nav_pos = 0;
        info.setPos(info_pos);
        navigator.setPos(nav_pos);
        
        // Asks the VM to collect garbage after all sprites are allocated; this is only a request
        // and may do nothing.
        Runtime r = Runtime.getRuntime(); //Запросить объект среду выполнения
        r.gc(); 
        //Задаем отображение лист объектов

        spriteRenderer.setRenderable(renderableArray);

        mCanvasSurfaceView.setRenderer(spriteRenderer);
                        
        mCanvasSurfaceView.setOnTouchListener(new TouchListener());
        // Mover gets the full display size from the default display, not the measured size of the
        // view.
        DisplayMetrics dm = new DisplayMetrics();  
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);                      

        Mover simulationRuntime = new Mover();
        simulationRuntime.setRenderables(renderableArray);
        simulationRuntime.setViewSize(dm.widthPixels, dm.heightPixels);            
        // The Mover is attached here and detached by clearEvent in onDestroy, before drawing
        // stops.
        mCanvasSurfaceView.setEvent(simulationRuntime); 
	}
	
	
	 @Override
    public View getView() {       
        return mCanvasSurfaceView;
	 }
	 
	 public void fullMode() {	
		 // A position is saved only while at least one sprite is below 2, and only values of 2 or
		 // less are stored. Example: navigator 2, info 1 saves 2/1 and moves both to 2; the next
		 // call, at 2/2, restores 2/1.
		 if(navigator.getPos() < 2 || info.getPos() < 2)
		 {
			 if(navigator.getPos() <= 2)
				 this.nav_pos = navigator.getPos();
			 if(info.getPos() <= 2)
				 this.info_pos = info.getPos();
		 }
		 
		 if(navigator.getPos() == 2 && info.getPos() == 2)
		 {
			 info.setPos(this.info_pos); 
			 navigator.setPos(this.nav_pos);
		 }
		 else
		 {
			 info.setPos(2); 
			 navigator.setPos(2);
		 }
		 
	 }
	 
	 private void onDown(float x, float y) {
	        // Any touch ends demo mode, even one that no sprite accepts.
	        navigator.stopDemo();	        	         
	     	
            // Hit tests run in priority order, and the first sprite whose onDown returns true
            // captures the whole gesture. The provider panel is tested only for free licenses, the
            // feedback button only in beta, and the background last. If none accepts, selectSprite
            // stays null.
            if (navigator.onDown(x, y))
            {
            	selectSprite = navigator;            	
            } 
            else if (info.onDown(x, y))
            {
            	selectSprite = info;	           	
            }
            else if (mainButton.onDown(x, y)) 
            {
            	selectSprite = mainButton;
            }
            else if (buyButton.onDown(x, y)) 
            {
            	selectSprite = buyButton;  
            }
            else if (LicenseManager.isFree() && providerInfoSprite.onDown(x, y)) 
            {
            	selectSprite = providerInfoSprite;
            }
            else if (LicenseManager.isBeta() && feedbackBtn.onDown(x, y)) 
            {
            	selectSprite = feedbackBtn;
            } 
            else if (background.onDown(x, y))
            {
            	selectSprite = background;
            }
         
	    }

	    private void onMove(float x, float y) {              
	        if (selectSprite !=null ) {
	            selectSprite.onMove(x, y);
	        }              
	    }

	    private void onUp(float x, float y) {	        
	        if (selectSprite !=null ) {
	            selectSprite.onUp(x, y);
	        }
	        // The capture is cleared even when no sprite held it, so the next ACTION_DOWN starts
	        // from a clean state.
	        selectSprite = null;
	    }
	    	    
	    /**
	     * Only the three plain actions are handled. Any other action code, such as cancel or
	     * pointer events, returns false and does not reach onUp, so selectSprite is not cleared
	     * for it.
	     */
	    class TouchListener implements android.view.View.OnTouchListener {

	        public boolean onTouch(View view, MotionEvent event) {	            
	            float screenX = event.getX();
                float screenY = event.getY();
                boolean handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        StandartGraphicProcessor.this.onDown(screenX, screenY);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                    	StandartGraphicProcessor.this.onMove(screenX, screenY);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                    	StandartGraphicProcessor.this.onUp(screenX, screenY);
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
                return handled;
	        }
	    }
	    
	    @Override
		public void onDestroy() {
	    	// The Mover is detached before drawing stops.
	    	mCanvasSurfaceView.clearEvent();
	    	mCanvasSurfaceView.stopDrawing();
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Every key press stops the demo, including keys that are not handled below.
	    	navigator.stopDemo(); 
	    	boolean result = false;

	    	// D-pad up and down change the week, left and right change the day, and center toggles
	    	// fullMode. Any other key returns false, leaving it to the caller.
	    	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
		    	 navigator.prevWeekPos();
		    	 result = true;
		   } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			    	 navigator.nextWeekPos();
			    	 result = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
		    	 navigator.nextDayPos();
		    	 result = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			    navigator.prevDayPos();
			    result = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				fullMode();
				result = true;
			}	    
	    	return result;
	    }
	    
		 @Override
		 public void onResume() {
			 // Refreshes the thermometer and info without new weather data, using the overloads
			 // that take no argument.
			 termometr.update();
			 info.update();
		 }
		
	    @Override
		 public void updateWeather(WeatherWeek weather) {
		 	// Only the navigator is updated here; the other sprites change through the listener
		 	// registered in the constructor when the navigator reports a day's weather.
		 	navigator.update(weather);
		 }
	    
	    @Override
	    public void startDemo()
		{
	    	navigator.startDemo();
		}		
	    
	    @Override
	    public void stopDemo()
		{
	    	navigator.stopDemo();
		}
}
