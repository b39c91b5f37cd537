package com.dravavia.worldtime.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a city's current weather and condition icons from OpenWeatherMap. The system property
 * worldtime.weather.url points it at another server with the same request form.
 */
public class WeatherHttpClient {
	public static final String BASE_URL_PROPERTY = "worldtime.weather.url";
	static final String BASE_URL = "https://openweathermap.org";
	static final String API_KEY = "00000000000000000000000000000000"; // obtained by registering with OpenWeatherMap

	/** The JSON body, in imperial units for "F" and metric for "C", or null when the request fails. */
	public String getWeatherData(String city, String unit) {
		try {
			String units = "C".equals(unit) ? "metric" : "imperial";
			byte[] body = get(baseUrl() + "/data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8")
					+ "&units=" + units + "&appid=" + API_KEY);
			return body == null ? null : new String(body, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** The icon's image, or null when it can't be had. */
	public Bitmap getImage(String icon) {
		byte[] data = get(baseUrl() + "/img/w/" + icon + ".png");
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static String baseUrl() {
		return System.getProperty(BASE_URL_PROPERTY, BASE_URL);
	}

	private static byte[] get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
