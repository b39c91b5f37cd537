package com.dravavia.worldtime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

/**
 * Detail screen for one city. It applies the theme stored under "prefs_theme" and hosts
 * WorldCityDetailFragment in the detail container.
 */
public class WorldCityDetailActivity extends FragmentActivity {
	private String selectedTheme = "LD";
	static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// read the theme preference before the content view is created
		selectedTheme = sharedPref.getString("prefs_theme", "LD"); // Default to Light Dark theme		

		// setTheme must run before super.onCreate and setContentView, or the views inflate with
		// the manifest theme. Unknown values fall back to Light Dark, the same as the default.
		switch (selectedTheme) {
		case "LL": // Light Light
			setTheme(R.style.LightTheme);		
			break;			
		case "LD": // Light Dark
			setTheme(R.style.LightThemeWithDarkActionBar);
			break;

		case "DD": // Dark Dark
			setTheme(R.style.DarkThemeWithActionBar);
			break;

		default:
			setTheme(R.style.LightThemeWithDarkActionBar);			
			break;
		}		

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_worldcity_detail);

		// show the 'Up' action button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation: after recreation the fragment manager restores the existing
		// fragment, so adding again would stack a second copy. A missing extra passes id 0.
		if (savedInstanceState == null) { // create fragment stuff

			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putLong(WorldCityDetailFragment.ARG_ITEM_ID,
					getIntent().getLongExtra(WorldCityDetailFragment.ARG_ITEM_ID, 0));

			WorldCityDetailFragment fragment = new WorldCityDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
			.add(R.id.worldcity_detail_container, fragment).commit();

		} //end of create fragment stuff
	}

	// This is called when a Fragment is attached to the Activity.  Used to add the Ads
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Runs for every fragment attached, so each attach builds and adds another banner. The ad
		// loads even when the container is not found.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(ADMOB_UNIT_ID);
		adView.setBackgroundColor(Color.BLACK);
		LinearLayout layout = findViewById(R.id.worldcity_detail_container);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		if(layout != null) {
			layout.bringChildToFront(adView);
			layout.addView(adView);
		}
		adView.loadAd(builder.build());	

	} //end onAttachFragment	

	// handle action bar action 'UP', respond by going home / up
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;

		switch (item.getItemId()) {
		// Up always returns to the list activity through an explicit intent, and the event is
		// consumed.
		case android.R.id.home: // we only have one Up button
			// navigate to parent
			NavUtils.navigateUpTo(this,  
					new Intent(this, WorldCityListActivity.class));
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	} //end onOptionsItemSelected
} //end Activity
