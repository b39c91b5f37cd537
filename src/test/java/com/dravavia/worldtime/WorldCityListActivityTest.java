/*
 * Drives the list screen through Robolectric as a user would: launch from the launcher intent,
 * type into the search field and tap add, use the menus and the context menu, then check rows,
 * suggestions, toasts and started intents. Preferences are written with commit before launch so
 * the activity reads them when it is created. Its helpers are shared with WorldCityDetailTest.
 * Times are checked against Tokyo's current time, read as two candidate minutes, so a minute that
 * turns during a test does not fail it.
 */
package com.dravavia.worldtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavia.worldtime.settings.SettingsActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WorldCityListActivityTest {

	/**
	 * These are the default shared preferences, the same ones MyApp reads at start. Robolectric
	 * gives each test a fresh application, so they start empty.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static ActivityController<WorldCityListActivity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dravavia.worldtime");
		// Fails at once if the manifest's launcher is not this activity, since every test here
		// assumes it is.
		assertEquals(WorldCityListActivity.class.getName(), launcher.getComponent().getClassName());
		// setup takes the activity through create, start and resume to visible, so its views are
		// laid out before a test reads them.
		return Robolectric.buildActivity(WorldCityListActivity.class, launcher).setup();
	}

	static void add(WorldCityListActivity activity, String text) {
		((TextView) activity.findViewById(R.id.autocomplete)).setText(text);
		activity.findViewById(R.id.add).performClick();
		// Runs whatever the click posted to the main thread before the caller looks at rows or
		// toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(WorldCityListActivity activity) {
		// The rows live in the ListView of a WorldCityListFragment, which is found by its id in
		// the support fragment manager.
		return ((WorldCityListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.worldcity_list)).getListView();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Tokyo keeps no daylight saving: its time now, read before and after the call under test. */
	static List<String> tokyoNow(String pattern) {
		// Locale.US keeps "AM"/"PM" and the digits the same as Util's formats, which also use
		// Locale.US.
		DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, Locale.US);
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(9));
		// Accepts both the current minute and the next, so a minute that turns between this read
		// and the app's own read still passes; at 09:59:59 the list is [09:59, 10:00].
		return Arrays.asList(now.format(format), now.plusMinutes(1).format(format));
	}

	@Test
	public void launcherStartsInStoredThemeWithEmptyListSuggestionsAndAd() {
		// The stored theme value DD must give R.style.DarkThemeWithActionBar at launch.
		prefs().edit().putString("prefs_theme", "DD").commit();
		WorldCityListActivity activity = launch().get();

		assertEquals(R.style.DarkThemeWithActionBar, activity.getThemeResId());
		assertEquals(0, list(activity).getAdapter().getCount());
		assertEquals(69, ((AutoCompleteTextView) activity.findViewById(R.id.autocomplete)).getAdapter().getCount());
		LinearLayout layout = activity.findViewById(R.id.list_layout);
		// The ad view is expected as the last child of list_layout, after the list.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void settingsMenuOpensSettingsWhoseSummariesFollowChanges() {
		// Stored before launch so the settings screen builds its first summaries from them: C, and
		// sort 2 shown as City.
		prefs().edit().putString("prefs_temp_unit", "C").putString("prefs_sort", "2").commit();
		WorldCityListActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
				settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("C\u00B0", fragment.findPreference("prefs_temp_unit").getSummary());
		assertEquals("Light with dark action bar", fragment.findPreference("prefs_theme").getSummary());
		assertEquals("City", fragment.findPreference("prefs_sort").getSummary());

		// Changed while the settings screen is open, so the summaries must follow without the
		// screen being reopened.
		prefs().edit().putString("prefs_theme", "DD").putString("prefs_temp_unit", "F").commit();
		assertEquals("Dark", fragment.findPreference("prefs_theme").getSummary());
		assertEquals("F\u00B0", fragment.findPreference("prefs_temp_unit").getSummary());
		// MyApp already logged setAppOptOut false at start, so a last line reading true shows that
		// the change was pushed to Analytics straight away.
		prefs().edit().putBoolean("prefs_opt_out", true).commit();
		List<org.robolectric.shadows.ShadowLog.LogItem> logs =
				org.robolectric.shadows.ShadowLog.getLogsForTag("GoogleAnalytics");
		assertEquals("setAppOptOut true", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void worldTimePlusMenuStartsItsViewIntent() {
		WorldCityListActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.world_time_plus);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.worldtimeplus", intent.getDataString());
	}

	@Test
	public void suggestionsHoldEveryCityWithItsTimeNow() {
		// Read before launch, since each suggestion carries the time from the moment it was built.
		List<String> expected = tokyoNow("hh:mm a");
		WorldCityListActivity activity = launch().get();
		android.widget.ListAdapter suggestions = ((AutoCompleteTextView) activity.findViewById(R.id.autocomplete)).getAdapter();
		// Each suggestion reads "City, Country  (time)", with two spaces before the bracket;
		// London comes first.
		assertEquals("London, United Kingdom  (", suggestions.getItem(0).toString().substring(0, 25));
		String tokyo = suggestions.getItem(40).toString();
		// The regex keeps only what is inside the brackets, so "Tokyo, Japan  (09:59 PM)" gives
		// "09:59 PM", which must be one of the two minutes read before launch.
		assertTrue(tokyo, expected.contains(tokyo.replaceFirst("^Tokyo, Japan  \\((.*)\\)$", "$1")));
	}

	@Test
	public void addButtonAddsSuggestionOnceAndIgnoresTextItCannotRead() {
		WorldCityListActivity activity = launch().get();
		// The suggestion's text, bracketed time included, is accepted. The row's time is checked
		// only for 12-hour form, not against the bracket.
		add(activity, "Paris, France  (10:30 AM)");
		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Paris", text(row, R.id.city));
		assertEquals("France", text(row, R.id.country));
		// With prefs_hour_format unset the row is in 12-hour form, so the hour runs from 01 to 12.
		assertTrue(text(row, R.id.time).matches("(0[1-9]|1[0-2]):[0-5]\\d"));
		// Whichever of the am and pm views is visible must read AM or PM.
		View shown = row.findViewById(R.id.am).getVisibility() == View.VISIBLE ? row.findViewById(R.id.am) : row.findViewById(R.id.pm);
		assertTrue(((TextView) shown).getText().toString().matches("AM|PM"));
		assertTrue(text(row, R.id.date).matches("Mon|Tue|Wed|Thu|Fri|Sat|Sun"));

		add(activity, "Paris, France  (10:30 AM)");
		// A second add of the same city only raises a toast.
		assertEquals("Paris already in the list", ShadowToast.getTextOfLatestToast());
		// Empty text and a bare "Tokyo" with no ", Country" add nothing, and the field ends empty
		// even after text that added nothing.
		add(activity, "");
		add(activity, "Tokyo");
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("", ((TextView) activity.findViewById(R.id.autocomplete)).getText().toString());
	}

	@Test
	public void longPressMenuTitledWithCityDeletesIt() {
		WorldCityListActivity activity = launch().get();
		add(activity, "Paris, France");
		add(activity, "Tokyo, Japan");
		ListView list = list(activity);
		// The extra idle lets the second row be laid out before getChildAt(1) uses it.
		shadowOf(Looper.getMainLooper()).idle();
		// With prefs_sort unset, Util sorts by SEQUENCE_NO, so row 1 is Tokyo, the city added
		// second. Under Robolectric the context menu appears as an AlertDialog.
		list.showContextMenuForChild(list.getChildAt(1));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tokyo", shadowOf(menu).getTitle().toString());
		// Item 0 of the context menu deletes the city.
		shadowOf(menu).clickOnItem(0);
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("Paris", text(list.getAdapter().getView(0, null, list), R.id.city));
	}

	@Test
	public void rowsFollowSortAndHourFormatAndAreRedrawnEachMinute() {
		// Util maps sort "2" to the city name, so the rows come out as Berlin, Paris, Tokyo
		// whatever order they were added in.
		prefs().edit().putString("prefs_sort", "2").putBoolean("prefs_hour_format", true).commit();
		WorldCityListActivity activity = launch().get();
		add(activity, "Tokyo, Japan");
		add(activity, "Paris, France");
		add(activity, "Berlin, Germany");
		List<String> expected = tokyoNow("HH:mm");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(activity);
		assertEquals("Berlin", text(list.getChildAt(0), R.id.city));
		assertEquals("Paris", text(list.getChildAt(1), R.id.city));
		View tokyo = list.getChildAt(2);
		assertEquals("Tokyo", text(tokyo, R.id.city));
		assertTrue(expected.contains(text(tokyo, R.id.time)));
		// In 24-hour form both the am and pm views are INVISIBLE, which keeps their space, rather
		// than GONE.
		assertEquals(View.INVISIBLE, tokyo.findViewById(R.id.am).getVisibility());
		assertEquals(View.INVISIBLE, tokyo.findViewById(R.id.pm).getVisibility());

		((TextView) tokyo.findViewById(R.id.time)).setText("--:--");
		// After the shown time has been overwritten with "--:--", a correct value can only come
		// from a redraw. Advancing 61 seconds crosses at least one minute boundary.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Accepts the minutes read both before and after the wait, since the redrawn time follows
		// the real clock.
		assertTrue(expected.contains(text(list.getChildAt(2), R.id.time)) || tokyoNow("HH:mm").contains(text(list.getChildAt(2), R.id.time)));
	}

	@Test
	public void addingWorksAfterPauseAndResume() {
		ActivityController<WorldCityListActivity> controller = launch();
		// Pauses and resumes as when the user leaves and returns; adding must still reach the list
		// afterwards.
		controller.pause().resume();
		add(controller.get(), "Paris, France");
		assertEquals(1, list(controller.get()).getAdapter().getCount());
	}
}
