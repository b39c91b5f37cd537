/*
 * Reads only the first entry of weather, main.temp and sys's sunrise and sunset. Each part is
 * looked up with opt, so a part the answer lacks is skipped instead of throwing.
 */
package com.dravavia.worldtime.weather;

import com.dravavia.worldtime.model.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Weather from OpenWeatherMap's current-weather JSON. Parts that the answer lacks, as in
 * its "city not found", stay null.
 */
public class JSONOpenWeatherMapParser {

	public static Weather getWeather(String data) throws JSONException {
		// A null body, which getWeatherData gives on any failed request, yields null rather than a
		// Weather.
		if (data == null)
			return null;
		JSONObject json = new JSONObject(data);
		Weather weather = new Weather();
		JSONArray conditions = json.optJSONArray("weather");
		if (conditions != null && conditions.length() > 0) {
			JSONObject condition = conditions.getJSONObject(0);
			// Inside a part that is present, fields are read with get, so a missing main, icon,
			// temp or sunset still throws JSONException.
			weather.currentCondition.setCondition(condition.getString("main"));
			weather.currentCondition.setIcon(condition.getString("icon"));
		}
		JSONObject main = json.optJSONObject("main");
		if (main != null)
			weather.temperature.setTemp((float) main.getDouble("temp"));
		JSONObject sys = json.optJSONObject("sys");
		if (sys != null) {
			weather.astronomy.setSunrise(sys.getLong("sunrise"));
			weather.astronomy.setSunset(sys.getLong("sunset"));
		}
		return weather;
	}
}
