package com.dravavia.worldtime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dravavia.worldtime.db.DatabaseHelper;
import com.dravavia.worldtime.settings.SettingsActivity;
import com.dravavia.worldtime.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An activity representing a list of WorldCitys. This activity has different presentations for handset and tablet-size devices. On handsets, the activity presents a
 * list of items, which when touched, lead to a {@link WorldCityDetailActivity} representing item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a {@link WorldCityListFragment} and the item details (if present) is a {@link WorldCityDetailFragment}.
 * <p>
 * This activity also implements the required {@link WorldCityListFragment.Callbacks} interface to listen for item selections.
 */
public class WorldCityListActivity extends FragmentActivity implements WorldCityListFragment.Callbacks {

	public static final String PREFS_NAME = "UserWorldTimePrefs";
	DatabaseHelper myDbHelper;
	private boolean mTwoPane;
	private boolean hourFormat24 = false;
	private String tempUnit = "F";
	private String selectedTheme  = "LD";
	private final static int INVALIDATE = 1;
    static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    static final String TITLE = "World Time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		
		// The theme, hour format and temperature unit are read from the default preferences that
		// the settings screen writes. The field initialisers are the defaults.
		final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
		selectedTheme = sharedPreferences.getString("prefs_theme",
				selectedTheme);
		hourFormat24 = sharedPreferences.getBoolean("prefs_hour_format", hourFormat24);
		tempUnit = sharedPreferences.getString("prefs_temp_unit", tempUnit);
		
		 // The theme has to be set before super.onCreate() and setContentView(), or the views are
		 // inflated with the manifest theme. Unknown or missing values fall back to the light
		 // theme with a dark action bar, the same as "LD".
		 switch (selectedTheme) {
         case "DD": 
                setTheme(R.style.DarkThemeWithActionBar);
                break;
         
         case "LL": 
             setTheme(R.style.LightTheme);
             break;
         
         case "LD": 
             setTheme(R.style.LightThemeWithDarkActionBar);
             break;
         default: 
             setTheme(R.style.LightThemeWithDarkActionBar);
             break;
		 }
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worldcity_list);

		setTitle(TITLE);
	
		myDbHelper = new DatabaseHelper(this);
		 try { 
	 
	        	myDbHelper.openDataBase();
	 
	        }catch(SQLException sqle){
	        	
	        	throw sqle;
	 
	        }
	        
	    // Each city row becomes one suggestion of the form "city, country  (time)". The add button
	    // handler parses this exact shape back, so both must change together.
	    Cursor c = myDbHelper.listCities();
	    c.moveToFirst();				        	
	    		
	    ArrayList<String> arrayList = new ArrayList<String>();
	    String city = null;
	    String country = null;
	    String dst_start = null;
	    String dst_end = null;
	    String time = null;
	    int offset = 0;
	    
		// The cursor was moved to the first row above. An empty result skips the loop and leaves
		// the suggestion list empty.
		while (c.isAfterLast() == false) {
			    city = c.getString(c.getColumnIndex(columns[0]));
			    country = c.getString(c.getColumnIndex(columns[1]));
	        	offset = c.getInt(c.getColumnIndex(columns[2]));
	        	dst_start = c.getString(c.getColumnIndex(columns[3]));
	        	dst_end = c.getString(c.getColumnIndex(columns[4]));
	        	// The time is fixed when the activity is created. Suggestions do not follow the
	        	// per-minute refresh of the list.
	        	time = Util.getStringDate(offset, dst_start, dst_end, hourFormat24);
					
			arrayList.add(city+", "+country+"  ("+time+")");
			
	        c.moveToNext();
	    }
	        	    
		c.close();
		// Autocomplete field and its adapter
		 String []suggestions = new String[arrayList.size()];
		 suggestions = arrayList.toArray(suggestions);
		
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				    android.R.layout.simple_dropdown_item_1line, suggestions);
		 
		 AutoCompleteTextView autoComplete = findViewById(R.id.autocomplete);
		 autoComplete.setAdapter(adapter);
		 
		// Add Button
		 ImageView addView = findViewById(R.id.add);
		 addView.setOnClickListener(myAddClickListener);
		 
	        // Create a banner ad
         AdView ad  = new AdView(this);
         ad.setAdSize(AdSize.SMART_BANNER);
         ad.setAdUnitId(ADMOB_UNIT_ID); //AD Unit Id should be obtained by registering with admob
         
         if("DD".equals(selectedTheme))
        	 ad.setBackgroundColor(Color.BLACK);
         else
        	 ad.setBackgroundColor(Color.WHITE);
         
         
         // Add the AdView to the list layout and load an ad into it
         LinearLayout layout = findViewById(R.id.list_layout);
         AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
         // Requests made from the emulator are marked as test requests.
         adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
         layout.bringChildToFront(ad);
         layout.addView(ad);
         ad.loadAd(adRequestBuilder.build());
         
		// Only the two-pane layout contains the detail container, so its presence decides the mode
		// for the whole activity.
		if (findViewById(R.id.worldcity_detail_container) != null) {
			// If the detail container view is present, the
			// activity is in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((WorldCityListFragment) getSupportFragmentManager().findFragmentById(R.id.worldcity_list)).setActivateOnItemClick(true);
		}

		// Starts the refresh loop. Each INVALIDATE message schedules the next one.
		mHandler.sendEmptyMessage(INVALIDATE);	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

	        // The extra menu item is shown only on API level 7 and above.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
	        	MenuItem worldtime_plus = menu.findItem(R.id.world_time_plus);
	        	worldtime_plus.setVisible(true);
	        }
	        else{
	        	MenuItem worldtime_plus = menu.findItem(R.id.world_time_plus);
	        	worldtime_plus.setVisible(false);
	        }

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i=null;
		switch (item.getItemId()) {
		case R.id.world_time_plus:			
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.example.worldtimeplus"));
			startActivity(i);
			break;
		case R.id.menu_settings:
			MyApp.tracker().send(new HitBuilders.EventBuilder()
		    .setCategory("ui")
		    .setAction("open")
		    .setLabel("settings")
		    .build());
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;

		}				
		return true;
	}
	
	private View.OnClickListener myAddClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Perform action on click
                    AutoCompleteTextView vw = findViewById(R.id.autocomplete);
                    
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                   	if (null!=mgr) { 
                   	        mgr.hideSoftInputFromWindow(vw.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); 
                   	        }
                   	        
                    	// Empty input does nothing and leaves the keyboard hidden.
                    	if (vw.getText() != null && vw.getText().length() > 0) {
                    		String selection = vw.getText().toString();
                          // Drops the "  (time)" suffix that the suggestions carry. Text typed
                          // without a "(" is used whole.
                          int i = selection.indexOf("(");
                          if (i != -1) {
                        	  selection= selection.substring(0, i);
                          }
                          // The field is cleared before the text is validated, so input that does
                          // not parse is discarded without feedback.
                          vw.setText("");
                         
                          // Only the first two comma-separated pieces are used, trimmed, as city
                          // and country. For "Paris, France  (10:30)" this gives "Paris" and
                          // "France". Input with no comma inserts nothing.
                          String[] strings = TextUtils.split(selection, ",");
                          if (strings!=null && strings.length >= 2) {
                              myDbHelper.insertSelection(strings[0].trim(), strings[1].trim());
                              WorldCityListFragment listFragment = (WorldCityListFragment)getSupportFragmentManager()
                              		.findFragmentById(R.id.worldcity_list);
                              // An existing list fragment is requeried in place. Otherwise a new
                              // one is put in the container and loads the selections itself.
                              if(listFragment!=null)
                            	  listFragment.displayList();
                              else{
                            	  WorldCityListFragment newListFragment = new WorldCityListFragment();
                            	  FragmentManager fragmentManager = getSupportFragmentManager();
                            	  
                            	  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            	  fragmentTransaction.replace(R.id.worldcity_list, newListFragment);
                            	  fragmentTransaction.commit();
                            	  
                              }
                          }   
                    	}
                       
           
           
        }
    };
    
	     
    /**
     * Redraws the time list and then reschedules itself for the start of the next minute. Removing
     * INVALIDATE stops the loop.
     */
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == INVALIDATE) {
				WorldCityListFragment listFragment = (WorldCityListFragment)getSupportFragmentManager()
						.findFragmentById(R.id.worldcity_list);
				if (listFragment!=null)
					listFragment.setListAdapter(listFragment.getListAdapter());
				Log.d("WORLD TIME", "MSG INVALIDATE inside the Activity");
				
				// Refresh again at the start of the next minute
				mHandler.sendEmptyMessageDelayed(INVALIDATE, getMessageDelay());
			}

		}

	};
	
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database and restarts the refresh loop, which onPause() closed and stopped.
		if (Boolean.FALSE.equals(myDbHelper.isOpen()))
			myDbHelper.openDataBase();
		mHandler.sendEmptyMessage(INVALIDATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		
		myDbHelper.close();
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	protected void onPause() {
		super.onPause();

	
		// Both onPause() and onStop() close the database and stop the refresh loop, so nothing
		// redraws while the activity is not in the foreground.
		myDbHelper.close();
		mHandler.removeMessages(INVALIDATE);
	}
	
	private static final String[] columns = new String[] { "city", "country", "gmt_offset", "dst_start", "dst_end" };
	private static final int[] to = new int[] { R.id.city };
	
		
	/**
	 * Callback method from {@link WorldCityListFragment.Callbacks} indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(long id) {
		// Tablets replace the detail fragment in place. Phones open a separate activity. Both pass
		// the selected row id as "item_id".
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by adding or replacing the detail fragment using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putLong("item_id", id);
			WorldCityDetailFragment fragment = new WorldCityDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.worldcity_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity for the selected item ID.
			Intent detailIntent = new Intent(this, WorldCityDetailActivity.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
		}
	}
	
	/**
	 * Milliseconds until the next whole minute. At 10:15:45 this gives (60 - 45) * 1000 = 15000.
	 * At second 0 it gives a full 60000. Milliseconds are ignored, so the tick can land up to one
	 * second after the minute starts.
	 */
	private long getMessageDelay() {
		GregorianCalendar gcal = new GregorianCalendar();
		int secs = gcal.get(Calendar.SECOND);
		return (long) (60 - secs) * 1000;
	}
}
