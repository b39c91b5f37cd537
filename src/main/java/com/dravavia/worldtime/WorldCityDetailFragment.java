/*
 * Shows one city's current weather. onCreate reads the temperature unit preference, opens the
 * database helper, and loads the city's name, country, UTC offset and daylight-saving bounds for
 * the id argument. It then starts a background task that fetches and parses the weather JSON and
 * the condition icon. onCreateView binds the views that onPostExecute fills on the UI thread,
 * converting sunrise and sunset to the city's local time with the stored offset and DST strings.
 */
package com.dravavia.worldtime;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavia.worldtime.db.DatabaseHelper;
import com.dravavia.worldtime.model.Weather;
import com.dravavia.worldtime.util.Util;
import com.dravavia.worldtime.weather.JSONOpenWeatherMapParser;
import com.dravavia.worldtime.weather.WeatherHttpClient;

import org.json.JSONException;

public class WorldCityDetailFragment extends Fragment {
	DatabaseHelper myDbHelper;	

	public static final String ARG_ITEM_ID = "item_id";
	private long id;
	private String city, country;
	private int offset;
	private String dst_start, dst_end;
	Weather weather = new Weather();
	private TextView cityView, temp, emptyTextView, sunrise, sunset, conditionView;
	private ImageView condIconView;
	private String tempUnit = "F";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The stored unit is sent with the weather request and also appended after the degree
		// sign, so "F" shows as e.g. "72°F".
		tempUnit = sharedPref.getString("prefs_temp_unit", tempUnit); // Default to F		
		
		if(myDbHelper == null) {
			myDbHelper = new DatabaseHelper(getActivity()); //Create helper with context of this activity			
		}

		// A null result from isOpen() does not equal Boolean.FALSE, so only an explicit false
		// reopens the database.
		if((myDbHelper != null) && Boolean.FALSE.equals(myDbHelper.isOpen())) { // corner case
			myDbHelper.openDataBase();
		}

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			id = getArguments().getLong(ARG_ITEM_ID);		
			// Columns are read by position: 0 city name, 1 country, 2 UTC offset as an int, 3 and
			// 4 the daylight-saving start and end strings passed later to the time conversion.
			Cursor cityCursor = myDbHelper.getCityDetails(id);			
			cityCursor.moveToFirst();
			if (cityCursor != null) {
				city = cityCursor.getString(0);
				country = cityCursor.getString(1);
				offset = cityCursor.getInt(2);
				dst_start = cityCursor.getString(3);
				dst_end = cityCursor.getString(4);
				cityCursor.close();
			}
			// retrieve the weather
			JSONWeatherTask weatherTask = new JSONWeatherTask();
			// City and unit arrive in doInBackground as params[0] and params[1].
			weatherTask.execute(new String[]{city,tempUnit});
		} 
	} //end onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_worldcity_detail, container, false);
		if (rootView != null) {
			cityView = rootView.findViewById(R.id.city_field);
			condIconView = rootView.findViewById(R.id.worldcity_detail_condIcon);
			sunrise = rootView.findViewById(R.id.worldcity_detail_sunrise);
			sunset = rootView.findViewById(R.id.worldcity_detail_sunset);
			temp = rootView.findViewById(R.id.worldcity_detail_temp);
			conditionView = rootView.findViewById(R.id.worldcity_detail_condition);
			emptyTextView = rootView.findViewById(R.id.empty);

		} // end if rootview is not null
		return rootView;
	} //end onCreateView

	private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {
		@Override
		protected Weather doInBackground(String... params) {			
			// The icon is a second request, made only when parsing yields a Weather; a
			// JSONException is printed and null is returned, which onPostExecute reports through
			// the empty text view.
			String data = ((new WeatherHttpClient()).getWeatherData(params[0], params[1]));
			Weather weather = null;
			try {
				weather = JSONOpenWeatherMapParser.getWeather(data);						
				// retrieve the condition icon
				if(weather != null) {
					weather.setIconData(((new WeatherHttpClient()).getImage(weather.currentCondition.getIcon())));
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}	
			return weather;
		} //end doInBackground
		// Runs on the UI thread once the weather is retrieved. We can display the weather data
		@Override
		protected void onPostExecute(Weather weather) {	
			super.onPostExecute(weather);
			// Sunrise, sunset and condition must all be present before any view is filled;
			// otherwise only the error message is shown, while the icon stays optional.
			if (weather != null && weather.astronomy != null && 
					weather.astronomy.getSunrise() != null && weather.astronomy.getSunset() != null &&
					weather.currentCondition != null && weather.currentCondition.getCondition() != null) {
				cityView.setText(city);
				if(weather.iconData != null) {
					condIconView.setImageBitmap(weather.getIconData());
				}
				String slocalSunrise = Util.convertUnixTimeToString(weather.astronomy.getSunrise(), offset, dst_start, dst_end);
				String slocalSunset = Util.convertUnixTimeToString(weather.astronomy.getSunset(), offset, dst_start, dst_end);
				// set fonts
				Typeface typeFace = Typeface.createFromAsset(temp.getContext().getAssets(), "fonts/Roboto-Light.ttf");				
				sunrise.setTypeface(typeFace);
				sunset.setTypeface(typeFace);
				conditionView.setTypeface(typeFace);
				sunrise.setText("Sunrise : " + slocalSunrise);
				sunset.setText("Sunset : " + slocalSunset);
				conditionView.setText(weather.currentCondition.getCondition());
				
				typeFace = Typeface.createFromAsset(temp.getContext().getAssets(), "fonts/Roboto-Regular.ttf");				
				temp.setTypeface(typeFace);				
				// The int cast truncates toward zero, so 21.8 with unit "C" displays as "21°C".
				temp.setText(((int)weather.temperature.getTemp()) + "\u00B0" + tempUnit);
			}
			else {				
				emptyTextView.setText("There was a problem in retrieving the weather. Please check the internet connection or try again later.");
			}
		} //end onPostExecute		
	} //JSONWeatherTask Class
} //end of class
