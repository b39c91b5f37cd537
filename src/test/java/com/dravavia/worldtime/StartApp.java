/*
 * Resolves the launcher activity from the package manager instead of naming a class, and brings it
 * to the resumed, visible state with setup. It then prints the title, the search field's hint, the
 * add button's description, the suggestion count and first suggestion, and each row's city name.
 */
package com.dravavia.worldtime;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does, by the manifest's launcher activity, and
 * prints what its list screen shows. Not a test: see README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Class.forName and asSubclass turn the component's class name into an Activity class, and
		// fail if the name is something else.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		AutoCompleteTextView field = activity.findViewById(R.id.autocomplete);
		ListView list = activity.findViewById(android.R.id.list);
		System.out.println(activity.getTitle());
		System.out.println("[" + field.getHint() + "] [" + activity.findViewById(R.id.add).getContentDescription() + "]");
		System.out.println(field.getAdapter().getCount() + " suggestions, the first: " + field.getAdapter().getItem(0));
		System.out.println(list.getCount() + " cities in the list");
		// getChildCount counts only the rows laid out on screen, so it can be lower than the
		// list's getCount.
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.city)).getText());
	}
}
