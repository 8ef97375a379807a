/*
 * Draws one weather card row: an icon chosen from a WeatherCard plus its temperature text,
 * cross-fading from the previous data to the newest. updateData queues new data and restarts a
 * fade counter. calculate advances that counter up to 500 and then makes the new data current.
 * draw renders both icons with opacities taken from the counter. Icon sprites are built once per
 * drawable id and cached on the most recently constructed card, which the static methods reach
 * through _instance.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.animatedweather.LicenseManager;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLDayCard {
	private float x;
	private WeatherCard curent_data = null;
	private WeatherCard new_data = null;
	/**
	 * Fade progress from 0 to 500; new_data is drawn at _upd/500 opacity and curent_data at the
	 * remainder.
	 */
	private float _upd = 0;
	private GLStringChanger _str = null;

	private float width;
	private float height;

	/**
	 * Set by every constructor call, so the static icon lookups use the cache of the last card
	 * built; getIcon needs a card to have been constructed first.
	 */
	public static GLDayCard _instance;
	private Paint paint_opacity;

	public GLDayCard(float pos_x, float w, float h) {
		x = pos_x;
		width = w;
		height = h;

		paint_opacity = new Paint();
		paint_opacity.setColor(0xFFFFFFFF);
		paint_opacity.setAlpha(200);
		paint_opacity.setTextSize(12 * ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);

		_str = new GLStringChanger(500, paint_opacity, Paint.Align.RIGHT, 0, 0);

		_instance = this;
	}

	/**
	 * If an earlier update is still pending, its data becomes current at once, so only the latest
	 * two states are blended, and the fade restarts from zero.
	 */
	public void updateData(WeatherCard data) {
		if (new_data != null)
			curent_data = new_data;

		new_data = data;
		_upd = 0;

		// Shows the NA text unless a temperature is known; positive values get a plus sign, e.g. 5
		// gives "+5°", -3 gives "-3°" and 0 gives "0°".
		String str_data = ResourceManager.getText(R.string.NA);
		if (data != null)
			if (data.getTemperche() != WeatherCard.VALUE_NONE) {
				str_data = data.getTemperche() + "°";
				if (data.getTemperche() > 0)
					str_data = "+" + str_data;
			}

		_str.update(str_data);
	}

	public void calculate(float timeDeltaSeconds) {
		_str.calculate(timeDeltaSeconds);

		// Clamping to exactly 500 lets the equality check fire once, handing new_data over to
		// curent_data; after that the outer check stays false until the next update.
		if (_upd < 500) {
			_upd += timeDeltaSeconds;
			if (_upd > 500)
				_upd = 500;

			if (_upd == 500) {
				curent_data = new_data;
				new_data = null;
			}
		}
	}

	private HashMap<Integer, GLSprite> icons = new HashMap<Integer, GLSprite>();

	public static GLSprite getIcon(WeatherCard data) {
		return getIcon(data, 0);
	}

	/**
	 * The sprite for an id is created only on first request and shared afterwards; drawIcon
	 * resizes and moves it on every draw.
	 */
	public static GLSprite getIcon(WeatherCard data, int day) {
		int id = getIconId(data, day);

		if (!_instance.icons.containsKey(id))
			_instance.icons.put(id, GLSpriteFactory.createResourceSprite(id));

		return _instance.icons.get(id);
	}
	
	/**
	 * Priority is lightning, then precipitation type, then cloud cover, with day and night
	 * variants for some cases. Null data or an unknown temperature gives the NA icon, or the key
	 * icon for day 3 when the license state is 0.
	 */
	public static int getIconId(WeatherCard data, int day){
		
		int id;
		if (data != null)
			if (data.getTemperche() != WeatherCard.VALUE_NONE) {

				if (data.isLighting)
					id = data.isDay ? R.drawable.icon_10 : R.drawable.icon_11;
				else {
					switch (data.precipitationType) {
					case rain_low:
					case rain_medium:
						id = data.isDay ? R.drawable.icon_6 : R.drawable.icon_7;
						break;
					case rain_high:
						id = R.drawable.icon_12;
						break;
					case snow_and_rain:
						id = R.drawable.icon_14;
						break;
					case snow_low:
						id = data.isDay ? R.drawable.icon_8 : R.drawable.icon_9;
						break;
					case snow_high:
						id = R.drawable.icon_13;
						break;
					default: {
						switch (data.cloudType) {
						case light:
							id = data.isDay ? R.drawable.icon_2
									: R.drawable.icon_3;
							break;
						case medium:
							id = data.isDay ? R.drawable.icon_4
									: R.drawable.icon_5;
							break;
						case strong:
							id = R.drawable.icon_15;
							break;

						case none:
						default:
							id = data.isDay ? R.drawable.icon_0
									: R.drawable.icon_1;
							break;
						}
					}
						break;
					}
				}
			} else {
				id = (day == 3) && LicenseManager.getCurentState() == 0 ? R.drawable.key
						: R.drawable.icon_na;
			}
		else {
			id = (day == 3) && LicenseManager.getCurentState() == 0 ? R.drawable.key
					: R.drawable.icon_na;
		}
		
		return id;
	}

	/**
	 * op is the opacity on the 0..500 fade scale; zero opacity or null data draws nothing.
	 */
	private void drawIcon(GL10 gl, WeatherCard data, float op) {
		if (op == 0)
			return;

		if (data == null)
			return;

		GLSprite img = getIcon(data);
		float new_height = 34 * ResourceManager.getDensity();
		// Scales to a fixed height of 34 density units while keeping the aspect ratio, e.g. a
		// 64x48 sprite at density 1 becomes about 45.3x34.
		float new_width = img.getWidth() * new_height / img.getHeight();
		img.resize(new_width, new_height);
		float x_p = x + 4 * ResourceManager.getDensity();
		float y_p = y + height / 2 - new_height / 2;
		img.move(x_p, y_p, 0);
		// Converts the 0..500 fade value to a 0..1 alpha.
		img.setAlpha(op / 500);
		img.draw(gl);

		// The text is anchored 5 density units inside the card's right edge and centred vertically
		// by its text size.
		_str.move(x + width - 5 * ResourceManager.getDensity(), y
				+ (height - paint_opacity.getTextSize()) / 2);
		_str.draw(gl);

	}

	private float y;

	/**
	 * y is stored in a field because drawIcon reads it. While fading, the new data is drawn first
	 * and the old data at the complementary opacity; otherwise only the current data is drawn, at
	 * full strength.
	 */
	public void draw(GL10 gl, float y) {
		this.y = y;
		if (_upd < 500) {
			drawIcon(gl, new_data, _upd);
			drawIcon(gl, curent_data, 500 - _upd);
		} else {
			drawIcon(gl, curent_data, 500);
		}
	}
}
