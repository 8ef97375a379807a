package com.torlatra.animatedweather.graphic;

/**
 * The actions a scene asks its host to carry out: open the city search, send feedback, buy on the
 * web store or the market, update the weather and open the provider's web page.
 */
public interface IFeedbackAction {
	void goToSearch();
	void sendFeedback();
	void buyOnWeb();
	void buyOnMarket();
	void updateWeather();
	void goToWebPage();
}
