/*
 * Checks three pieces of the AdColony glue. Lifecycle events sent through the shared
 * LifecycleDispatcher set and clear AdColony's current activity. The zone map's names() view
 * removes entries from the map itself. DialogAdConfig lists a play label plus any extra label, and
 * its title and layouts inflate.
 */
package com.app.core.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;

import com.app.core.LifecycleDispatcher;
import com.app.core.ads.DialogAdConfig;
import com.app.core.resources.R;
import com.jirbo.adcolony.AdColony;
import com.mopub.mobileads.AdColonyZoneIdMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdColonyBridgeTest {

	@Test
	public void lifecycleDrivesAdColonyAndDialogAdConfigGivesItsContent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LifecycleDispatcher dispatcher = LifecycleDispatcher.getInstance();
		AdColonyBridge.registerLifecycle(dispatcher);
		// Events 5 and 4 leave the activity current in AdColony; event 6 clears it to null.
		dispatcher.dispatch(activity, 5);
		assertSame(activity, AdColony.currentActivity());
		dispatcher.dispatch(activity, 4);
		assertSame(activity, AdColony.currentActivity());
		dispatcher.dispatch(activity, 6);
		assertNull(AdColony.currentActivity());

		AdColonyZoneIdMap zones = AdColonyZoneIdMap.getInstance();
		zones.putAll(Collections.singletonMap("preroll", "zone-1"));
		assertEquals("zone-1", zones.get("preroll"));
		// Removing through names() deletes the mapping as well, which also empties the shared
		// singleton map for later tests.
		zones.names().remove("preroll");
		assertNull(zones.get("preroll"));

		DialogAdConfig config = new DialogAdConfig(activity, "Save");
		assertEquals(2, config.getItemCount());
		assertEquals(activity.getString(R.string.playlist__play), config.getItem(0));
		assertEquals("Save", config.getItem(1));
		// An index past the items gives null rather than an exception; the one-argument
		// constructor gives only the play item.
		assertNull(config.getItem(2));
		assertEquals(1, new DialogAdConfig(activity).getItemCount());
		assertEquals(activity.getString(R.string.app_name), config.getTitle());
		LayoutInflater inflater = LayoutInflater.from(activity);
		assertNotNull(inflater.inflate(config.getContentLayout(), null));
		assertNotNull(inflater.inflate(config.getActionLayout(), null));
	}
}
