/*
 * Tests MainActivity under Robolectric. The field initializers build the activity and take it
 * through setup. One test clicks the main list's two rows and the toolbar's settings button, then
 * reads back the intents that were started. Others check that the ad container holds a MoPubView
 * banner after resume and loses it on pause, and that no banner appears under the mcc001
 * qualifier. The last drains started services to find the push registration request.
 * nextStartedActivity idles the main looper first, so intents started from posted work are also
 * seen.
 */
package com.app.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.resources.R;
import com.download.DownloadFragment;
import com.mopub.mobileads.MoPubView;

import common.awssnspush.service.GcmRegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity that
     * setup has already created, started and resumed.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private Intent nextStartedActivity() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String rowTitle(ListView list, int position) {
        // Asks the adapter for the row view directly, so the title is read without laying out the
        // list.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.menu_title)).getText().toString();
    }

    @Test
    public void mainScreenOpensTheBrowserAPromptedUrlAndTheSettings() {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Browser", rowTitle(list, 0));
        assertEquals("Open a URL", rowTitle(list, 1));

        shadowOf(list).performItemClick(0);
        Intent browser = nextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Uri.parse("http://google.com"), browser.getData());

        shadowOf(list).performItemClick(1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) prompt.findViewById(R.id.prompt_text);
        assertEquals("http://", field.getText().toString());
        field.setText("http://127.0.0.1/page");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = nextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.parse("http://127.0.0.1/page"), page.getData());

        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The history area is a child fragment of the main screen's fragment, not of the activity.
        assertTrue(screen.getChildFragmentManager().findFragmentById(R.id.history_container)
                instanceof DownloadFragment);

        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar_container);
        // The settings button is taken as the toolbar container's last child, so adding a button
        // after it would break this lookup.
        Button settings = (Button) toolbar.getChildAt(toolbar.getChildCount() - 1);
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumingPutsOneBannerInTheAdContainerAndPausingRemovesIt() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.adViewContainer);
        // setup has already resumed the activity, so one banner is in place.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MoPubView);

        controller.pause();
        assertEquals(0, container.getChildCount());
        controller.resume();
        assertEquals(1, container.getChildCount());
    }

    /** values-mcc001: ads are off until the app is unlocked, which it never is here. */
    @Test
    @Config(qualifiers = "mcc001")
    public void whileLockedWithAdsDisabledUntilUnlockNoBannerAppears() {
        BaseApplication app = (BaseApplication) activity.getApplication();
        assertFalse(app.isAdvertisementEnabled());
        // Pausing and resuming with ads disabled still adds no banner.
        controller.pause().resume();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());
    }

    @Test
    public void startingAsksForPushRegistration() {
        List<String> services = new ArrayList<>();
        // Drains the started-service queue, recording each entry as "class action"; the list's
        // text serves as the failure message.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            services.add(intent.getComponent().getClassName() + " " + intent.getAction());
        }
        assertTrue(services.toString(),
                services.contains(GcmRegistrationIntentService.class.getName() + " action.refresh"));
    }
}
