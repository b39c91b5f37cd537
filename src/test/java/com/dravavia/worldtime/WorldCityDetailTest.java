/*
 * Runs the detail screen against a local weather server, started once per class as a separate java
 * process; each test points WeatherHttpClient at it through the system property. openDetail
 * follows the real path: launch the list, add a city, tap its row, take the intent the list
 * started, build the detail activity from it, then poll until a temperature or an error appears.
 * The wide-screen case checks instead that the tap places a detail fragment beside the list.
 */
package com.dravavia.worldtime;

import static com.dravavia.worldtime.WorldCityListActivityTest.add;
import static com.dravavia.worldtime.WorldCityListActivityTest.launch;
import static com.dravavia.worldtime.WorldCityListActivityTest.list;
import static com.dravavia.worldtime.WorldCityListActivityTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavia.worldtime.model.Weather;
import com.dravavia.worldtime.weather.JSONOpenWeatherMapParser;
import com.dravavia.worldtime.weather.WeatherHttpClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** The detail screen against the stand-in weather server, stubs/weather/WeatherServer.java. */
@RunWith(RobolectricTestRunner.class)
public class WorldCityDetailTest {
	/**
	 * The exact text the detail screen puts in its empty view when no weather came back.
	 */
	static final String ERROR = "There was a problem in retrieving the weather. Please check the internet connection or try again later.";
	static Process server;
	static String serverUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/weather/WeatherServer.java", "0").redirectErrorStream(true).start();
		// Blocks until the server's first output line, so tests start only once it accepts
		// connections; with port 0 the port is known only from this line. Errors are merged into
		// this stream, so a server that fails to start yields some other first line here.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		serverUrl = "http://127.0.0.1:" + line.substring("listening on ".length());
	}

	@AfterClass
	public static void stopServer() {
		// The server keeps running after its main returns, so it has to be ended here.
		server.destroy();
	}

	@Before
	public void pointAtServer() {
		// Set before every test because unknownCityOrServerDownShowsErrorMessage points the
		// property at a closed port, and system properties outlive a test.
		System.setProperty(WeatherHttpClient.BASE_URL_PROPERTY, serverUrl);
	}

	/** Taps row 0 of a list that holds only that city. */
	static void tapCity(WorldCityListActivity activity, String city) {
		add(activity, city);
		ListView list = list(activity);
		// performItemClick needs the row's view, so the list must already be laid out. The looper
		// is idled afterwards so that work the click posts to the main thread runs before the
		// caller checks.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity openDetail(String city) {
		WorldCityListActivity list = launch().get();
		tapCity(list, city);
		// Robolectric records the intent instead of launching it, so the test builds the detail
		// activity itself from that same intent.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(WorldCityDetailActivity.class.getName(), intent.getComponent().getClassName());
		return waitForWeather(Robolectric.buildActivity(WorldCityDetailActivity.class, intent).setup().get());
	}

	static Activity waitForWeather(Activity activity) {
		// Polls at most 200 times, 50 ms apart (about ten seconds), and stops as soon as the
		// temperature or the empty view has text. Idling the main looper between sleeps applies
		// whatever has been posted back to it. On timeout it returns quietly, and the caller's
		// assertions fail instead.
		for (int i = 0; i < 200 && text(activity, R.id.worldcity_detail_temp).isEmpty() && text(activity, R.id.empty).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingRowShowsCityWeatherInChosenUnit() throws Exception {
		Activity detail = openDetail("Tokyo, Japan");
		// The list puts the tapped row's id into the intent as item_id; for Tokyo that id is 41.
		assertEquals(41, detail.getIntent().getLongExtra("item_id", 0));
		assertEquals("Tokyo", text(detail, R.id.city_field));
		// The server's 12.6 °C in Fahrenheit is 12.6 × 9/5 + 32 = 54.68, which it sends as 54.68;
		// the expected text keeps only the whole part, 54.
		assertEquals("54\u00B0F", text(detail, R.id.worldcity_detail_temp));
		assertEquals("Rain", text(detail, R.id.worldcity_detail_condition));
		assertNotNull(((ImageView) detail.findViewById(R.id.worldcity_detail_condIcon)).getDrawable());
		// The expected sunrise and sunset come from a second request to the same server, not from
		// fixed strings, because the server computes them for today.
		Weather weather = JSONOpenWeatherMapParser.getWeather(new WeatherHttpClient().getWeatherData("Tokyo", "F"));
		// Tokyo is at UTC+9 with no saving, so formatting at that offset gives its local HH:mm.
		DateTimeFormatter tokyo = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.ofHours(9));
		assertEquals("Sunrise : " + tokyo.format(Instant.ofEpochSecond(weather.astronomy.getSunrise())), text(detail, R.id.worldcity_detail_sunrise));
		assertEquals("Sunset : " + tokyo.format(Instant.ofEpochSecond(weather.astronomy.getSunset())), text(detail, R.id.worldcity_detail_sunset));

		// commit writes synchronously, so the next openDetail launches afresh, reads C and asks
		// for metric; 12.6 shows as 12°C.
		prefs().edit().putString("prefs_temp_unit", "C").commit();
		assertEquals("12\u00B0C", text(openDetail("Tokyo, Japan"), R.id.worldcity_detail_temp));
	}

	@Test
	public void unknownCityOrServerDownShowsErrorMessage() {
		// Lima is not in the server's table, so it answers 404. HttpURLConnection.getInputStream
		// throws on that status, so getWeatherData returns null, just as it does for an
		// unreachable server.
		assertEquals(ERROR, text(openDetail("Lima, Peru"), R.id.empty));
		// Nothing normally listens on loopback port 1, so the connection is refused and
		// getWeatherData returns null.
		System.setProperty(WeatherHttpClient.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		Activity detail = openDetail("Tokyo, Japan");
		assertEquals(ERROR, text(detail, R.id.empty));
		// The temperature view stays empty here, which is why waitForWeather also watches the
		// empty view.
		assertEquals("", text(detail, R.id.worldcity_detail_temp));
	}

	@Test
	public void answerWithoutWeatherLeavesItsPartsNull() throws Exception {
		// Exercises the parser directly: a null input, and a 404 body that has none of weather,
		// main or sys.
		assertNull(JSONOpenWeatherMapParser.getWeather(null));
		Weather weather = JSONOpenWeatherMapParser.getWeather("{\"cod\":\"404\",\"message\":\"city not found\"}");
		assertNull(weather.currentCondition.getCondition());
		// Sunrise is a Long, so an absent value reads as null, whereas the float temperature would
		// read 0.
		assertNull(weather.astronomy.getSunrise());
	}

	@Test
	public void upButtonReturnsToList() {
		Activity detail = openDetail("Tokyo, Japan");
		// android.R.id.home is the id of the action bar's Up button; Up must both start the list
		// activity and finish this one.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(detail).getNextStartedActivity();
		assertEquals(WorldCityListActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	/**
	 * sw600dp makes Robolectric report a screen at least 600dp wide. The tap then starts no
	 * activity and instead places a WorldCityDetailFragment in the container.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void wideScreenShowsDetailBesideListWithRowActivated() {
		WorldCityListActivity activity = launch().get();
		tapCity(activity, "Tokyo, Japan");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.worldcity_detail_container) instanceof WorldCityDetailFragment);
		// The fragment lives inside the list activity, so that activity is the one polled and read
		// for the city name.
		waitForWeather(activity);
		assertEquals("Tokyo", text(activity, R.id.city_field));
		// The tapped row must stay checked, which marks the city the pane is showing.
		assertTrue(list(activity).isItemChecked(0));
	}
}
