/*
 * Tests GcmRegistrationIntentService. It gets a GCM token, creates an SNS endpoint carrying the
 * install referrer, subscribes the endpoint to a topic picked by the device language, and stores
 * each result in the "push" preferences. The outcome is reported through a local broadcast, caught
 * by the receiver registered in @Before, and through the PushCallback added to the registry's
 * listeners and removed after each test. runService runs the intent service on the test thread and
 * then idles the main looper, so anything the service posted there has run before the checks.
 */
package common.awssnspush.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import common.awssnspush.PlayServicesChecker;
import common.awssnspush.PushCallback;
import common.awssnspush.display.PushListenerRegistry;
import common.awssnspush.sns.SnsWrapper;
import common.awssnspush.sns.SnsWrapperFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationIntentServiceTest {
    /**
     * Topic ARNs the service is expected to pick: push_en for English and for languages without a
     * topic, push_ja for Japanese.
     */
    private static final String TOPIC_EN = "arn:aws:sns:us-east-1:000000000000:push_en";
    private static final String TOPIC_JA = "arn:aws:sns:us-east-1:000000000000:push_ja";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences push = app.getSharedPreferences("push", Context.MODE_PRIVATE);
    private final List<Intent> broadcasts = new ArrayList<>();
    private final List<String> callbacks = new ArrayList<>();
    /**
     * Records each outcome as one string, so a whole sequence is compared with a single list
     * assertion.
     */
    private final PushCallback callback = new PushCallback() {
        public void onSuccess(String deviceToken, String endpointArn) {
            callbacks.add(deviceToken + " " + endpointArn);
        }

        public void onError(Exception e) {
            callbacks.add("error " + e.getMessage());
        }
    };

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter("push.action.registration", "push.action.registrationError"));
        PushListenerRegistry.getInstance().listeners.add(callback);
    }

    @After
    public void unlisten() {
        PushListenerRegistry.getInstance().listeners.remove(callback);
    }

    @Test
    public void registersOnceWithTheReferrerAndReportsIt() throws Exception {
        // The referrer is stored before registration so the endpoint can be created with it.
        push.edit().putString("installReferrer", "utm_source=play").commit();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // startRegistration only records a service start on the activity, and the test runs that
        // intent itself.
        PlayServicesChecker.startRegistration(activity);
        Intent start = shadowOf(activity).getNextStartedService();
        runService(start);

        String token = push.getString("gcmToken", null);
        String endpoint = push.getString("snsEndpoint", null);
        assertNotNull(token);
        assertTrue(endpoint,
                endpoint.startsWith("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/app/"));
        // SNS holds the endpoint with the referrer: the same data gives it back, other data is refused
        SnsWrapper sns = SnsWrapperFactory.create(app);
        // Creating the endpoint again with the same token and referrer is expected to return the
        // stored endpoint ARN.
        assertEquals(endpoint, sns.createEndpoint(token, Map.of("referrer", "utm_source=play")));
        try {
            sns.createEndpoint(token, Map.of("referrer", "other"));
            fail("the endpoint was stored without the referrer");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(TOPIC_EN, push.getString("snsSubscribeTopicArn", null));
        // Subscribing the same endpoint to the same topic is expected to return the stored
        // subscription ARN.
        assertEquals(sns.subscribe(TOPIC_EN, endpoint),
                push.getString("snsTopicSubscriptionArn", null));

        // Exactly one registration broadcast with the token and endpoint extras, and one success
        // callback.
        assertEquals(1, broadcasts.size());
        assertEquals("push.action.registration", broadcasts.get(0).getAction());
        assertEquals(token, broadcasts.get(0).getStringExtra("gcmToken"));
        assertEquals(endpoint, broadcasts.get(0).getStringExtra("snsEndpoint"));
        assertEquals(List.of(token + " " + endpoint), callbacks);

        // registered: a second run does nothing
        runService(start);
        assertEquals(1, broadcasts.size());
        assertEquals(1, callbacks.size());
        // The stored endpoint is unchanged by the second run.
        assertEquals(endpoint, push.getString("snsEndpoint", null));
    }

    @Test
    public void topicFollowsTheLanguageAndAChangeMovesTheSubscription() {
        assertEquals(TOPIC_EN, topicArn());
        RuntimeEnvironment.setQualifiers("fr");
        // no topic for the language: the first one
        assertEquals(TOPIC_EN, topicArn());

        RuntimeEnvironment.setQualifiers("en");
        // A first registration in English gives the subscription that the Japanese run must move.
        runService(GcmRegistrationIntentService.createRefreshIntent(app));
        String oldSubscription = push.getString("snsTopicSubscriptionArn", null);
        String endpoint = push.getString("snsEndpoint", null);

        // the device now speaks Japanese and registers again
        push.edit().remove("gcmToken").commit();
        RuntimeEnvironment.setQualifiers("ja");
        runService(GcmRegistrationIntentService.createRefreshIntent(app));

        assertEquals(TOPIC_JA, push.getString("snsSubscribeTopicArn", null));
        SnsWrapper sns = SnsWrapperFactory.create(app);
        // The new subscription is to the Japanese topic, for the same endpoint.
        assertEquals(sns.subscribe(TOPIC_JA, endpoint),
                push.getString("snsTopicSubscriptionArn", null));
        try {
            // Unsubscribing the old ARN fails, which shows the service already removed it.
            sns.unsubscribe(oldSubscription);
            fail("the old subscription is left");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void failureIsBroadcast() {
        // no network: no token
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runService(GcmRegistrationIntentService.createRefreshIntent(app));

        // No token is stored. One error broadcast carries SERVICE_NOT_AVAILABLE in its "error"
        // extra, the callback gets the same message, and no endpoint is kept.
        assertNull(push.getString("gcmToken", null));
        assertEquals(1, broadcasts.size());
        assertEquals("push.action.registrationError", broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getStringExtra("error").contains("SERVICE_NOT_AVAILABLE"));
        assertEquals(List.of("error SERVICE_NOT_AVAILABLE"), callbacks);
        assertFalse(push.contains("snsEndpoint"));
    }

    private void runService(Intent intent) {
        // handleIntent calls onHandleIntent directly, so the work finishes before this returns.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, intent)
                .create().handleIntent().destroy();
        shadowOf(getMainLooper()).idle();
    }

    private static String topicArn() {
        // The service is only created, not started, to ask which topic fits the current
        // qualifiers.
        return Robolectric.buildService(GcmRegistrationIntentService.class).create().get()
                .getTopicArn();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
