package com.dravavia.worldtime;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dravavia.worldtime.db.DatabaseHelper;
import com.dravavia.worldtime.util.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * A list fragment representing a list of WorldCitys. This fragment also supports tablet devices by allowing list items to be given an 'activated' state upon selection.
 * This helps indicate which item is currently being viewed in a {@link WorldCityDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class WorldCityListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * The serialization (saved instance state) Bundle key representing the activated item position. Only used on tablets.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	public static final String EXTRA_MESSAGE = "com.example.worldtime.MESSAGE";
	private ListAdapter listAdapter;
    Cursor c;
    String city;
    ArrayAdapter<String> spinAdapter;
    private LayoutInflater mFactory;
    DatabaseHelper myDbHelper;
    private final static int INVALIDATE = 1;
	
	
	private static final int CONTEXTMENU_DELETEITEM = 0;

	private static final String[] columns = new String[] { "city", "country", "gmt_offset", "dst_start", "dst_end" };
	private static final int[] to = new int[] { R.id.city };

	/**
	 * Callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of item selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(long id);
	}
	
	SimpleCursorAdapter mAdapter;

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(long id) {
		}

	};

	/**
	 * The current activated item position. Only used on tablets.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
	 */
	public WorldCityListFragment() {
		
	}
	
	Date currentDate = null;
	private boolean hourFormat24 = false;
	private String tempUnit = "F";
	private String query_sort=null;
	
	/**
	 * Opens this fragment's own database helper only if it is not already open. Reads the sort
	 * order (default "1") and the hour format once, so a change takes effect when the fragment is
	 * created again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	    
		if (myDbHelper==null)
			myDbHelper = new DatabaseHelper(getActivity());
		
		if(myDbHelper !=null && Boolean.FALSE.equals(myDbHelper.isOpen()))
			myDbHelper.openDataBase();		 
		
		final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
		String sortValue = sharedPreferences.getString("prefs_sort",
				"1");
		// Util turns the stored sort preference value into the sort passed to getSelectedlist().
		query_sort = Util.getQuerySortFromItemId(sortValue);
		hourFormat24 = sharedPreferences.getBoolean("prefs_hour_format", hourFormat24);
		tempUnit = sharedPreferences.getString("prefs_temp_unit", tempUnit);
		
	}
	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		// The list is filled directly from the database here, not through the loader.
		displayList();
		
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		 return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		
	registerForContextMenu(getListView());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myDbHelper.close();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onItemSelected(id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	/**
	 * INVALID_POSITION unchecks the item that was previously activated. Any other position checks
	 * that item.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}


	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
        // info.id is the row id of the long-pressed item. If the lookup finds no city, the header
        // reads "World Time".
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Log.d("World Time", "Menu Item ID: "+ info.id);
        String city = myDbHelper.getSelectedCity(info.id);
        if (city==null)
        	city="World Time";
        menu.setHeaderTitle(city);
        menu.add(Menu.NONE, CONTEXTMENU_DELETEITEM, Menu.NONE, "Delete");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	 
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	     switch (item.getItemId()) {
	         case CONTEXTMENU_DELETEITEM:
	        	 	// Deletes by row id and then rebuilds the list from a fresh query.
	        	 	myDbHelper.deleteList(info.id);
	        	 	displayList();
	             break;
	         default:
	        	 break;
	     }
	     return true;
	}
	
	/**
	 * Every call queries again in the saved sort order and installs a new adapter. It is used on
	 * creation, after deletes and after adds from the activity.
	 */
	public void displayList() {
		if (c != null)
			c.close();
		c = myDbHelper.getSelectedlist(query_sort);
		mAdapter = new WorldCityListAdapter(getActivity(), c);
    	setListAdapter(mAdapter);
		
	}
	
	public class WorldCityListAdapter extends SimpleCursorAdapter {
		private final LayoutInflater mInflater;
		DatabaseHelper myDbHelper;
		
		public WorldCityListAdapter(Context context, Cursor cursor) {
			// The columns/to mapping binds only the city, and bindView() below fills every field
			// itself.
			super(context, R.layout.world_city_list_entry, cursor, columns, to, FLAG_REGISTER_CONTENT_OBSERVER);
			myDbHelper = new DatabaseHelper(context);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent){
			return mInflater.inflate(R.layout.world_city_list_entry, parent, false);
		}
		
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			
			// Alternating row background colours
			int[] colors = {0x15132390, 0x15726075};
            // Background colours alternate by cursor position: even rows use the first colour and
            // odd rows the second.
            int position = cursor.getPosition();
            int colorPos = position % colors.length;
            view.setBackgroundColor(colors[colorPos]);
			
			// The fixed indices assume the row's column 0 is the id, followed by city, country,
			// offset, dst_start and dst_end. Reordering the query's columns breaks this.
			String city = cursor.getString(1);
			String country = cursor.getString(2);
			int offset = cursor.getInt(3);
			String dst_start = cursor.getString(4);
			String dst_end = cursor.getString(5);
			boolean dst = Util.isDst(cursor.getString(4), cursor.getString(5));
			//*** Display City
			
			TextView cityView = view.findViewById(R.id.city);
			Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/Roboto-Light.ttf");
			cityView.setTypeface(typeFace);
			
			cityView.setText(city);
			
			//*** Display Country
			TextView countryView = view.findViewById(R.id.country);
			countryView.setText(country);
			
			//*** Display Time
			TextView timeView = view.findViewById(R.id.time);
			Calendar c = Util.getDateTimeCalendar(offset, dst_start, dst_end, dst);
			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE);
			int s = c.get(Calendar.SECOND);
			// In 12-hour mode, 13:05 shows as "01:05" with PM. Noon stays 12, and midnight becomes
			// 12 below.
			if ((!hourFormat24) && (h>12))
				h = h - 12;  
			// Midnight reads as 12 in 12-hour format
			if ((!hourFormat24) && (h==0))
				h = 12;
			String hour, min, time;
			
			// The hour and minute are padded to two digits, so 9:05 shows as "09:05". The seconds
			// are read but not shown.
			hour = (h<10) ? "0"+h : h+"";
			min = (m<10) ? "0"+m : m+"";
			
			time = hour+":"+min;
			typeFace = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/Roboto-Thin.ttf");
			timeView.setTypeface(typeFace);
			
			timeView.setText(time);
			//*** Display AM/PM
			String am_pm;
			// The AM/PM flag comes from the city's calendar, not from the converted hour.
			if (c.get(Calendar.AM_PM)==Calendar.AM)
				am_pm = "AM";
			else
				am_pm = "PM";
			TextView amView = view.findViewById(R.id.am);
			
			TextView pmView = view.findViewById(R.id.pm);
			// In 24-hour mode the AM/PM views are not changed.
			if(!hourFormat24){
				if("AM".equals(am_pm)){
					amView.setVisibility(View.VISIBLE);
					pmView.setVisibility(View.INVISIBLE);
					amView.setText(am_pm);
				}else{
					pmView.setVisibility(View.VISIBLE);
					amView.setVisibility(View.INVISIBLE);
					pmView.setText(am_pm);
				}
			}
			//*** Display Date		
			TextView dateView = view.findViewById(R.id.date);			
			dateView.setText(Util.getShortDay(c));			
		}
					
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		
		 // The list should now be shown.
		if (isResumed()){
			setListShown(true);		
		}else{
			setListShownNoAnimation(true);
		} 
		
	}
	

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
		
	}
}
