/*
 * Tests the GCM message listener service by delivering RECEIVE intents and checking what each
 * display_type produces: a notification with id 1000, a PushDialogActivity, a launch of the app,
 * or a hand-off to the registered message handlers. Notifications are read from the
 * NotificationManager shadow and started activities from the application shadow. Dialogs come from
 * ShadowAlertDialog after the main looper is idled. One test serves a picture from a local
 * HttpServer to check big-picture sampling and an inline base64 icon. Handlers go into the
 * registry's shared list, which the @After method empties so that no test sees another test's
 * handlers.
 */
package common.awssnspush.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;

import com.app.core.resources.R;
import com.sun.net.httpserver.HttpServer;

import common.awssnspush.PushMessageHandler;
import common.awssnspush.activity.PushDialogActivity;
import common.awssnspush.display.PushListenerRegistry;
import common.awssnspush.display.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Native graphics make Bitmap encode and decode real pixels, so PNGs from png() decode to the
 * sizes the tests check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GcmMessageListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) app.getSystemService(NotificationManager.class));
    /**
     * The field is the registry's own list, so additions here reach the service and clearHandlers
     * empties the registry itself.
     */
    private final List<PushMessageHandler> handlers =
            PushListenerRegistry.getInstance().messageHandlers;

    @After
    public void clearHandlers() {
        handlers.clear();
    }

    @Test
    public void notificationShowsTheMessageWithBigPictureAndIcon() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is read back
        // through getAddress().getPort().
        HttpServer server =
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] picture = png(600, 300);
        server.createContext("/p.png", exchange -> {
            // A fixed response length sends a Content-Length header; closing the body in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(picture);
            }
        });
        server.start();
        try {
            String pictureUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
            // The picture has to be fetched inside deliver, because the finally block stops the
            // server straight after.
            deliver("display_type", "1", "title", "Sale", "body", "Today only",
                    "link_url", "http://example.com/sale", "push_image_url", pictureUrl,
                    "icon_data", Base64.encodeToString(png(40, 40), Base64.DEFAULT));
        } finally {
            server.stop(0);
        }
        // Reading id 1000 finds the message's notification.
        Notification notification = notifications.getNotification(1000);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Message received", notification.tickerText.toString());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // The content PendingIntent's saved intent shows what a tap would start: a VIEW of
        // link_url.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("http://example.com/sale", click.getDataString());
        // 600 px wide, more than push__big_picture_width (256 px): sampled by 600 / 256 = 2
        Bitmap big = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(300, big.getWidth());
        // The 40 px icon from icon_data is smaller than the limit and keeps its width of 40.
        Drawable icon = notification.getLargeIcon().loadDrawable(app);
        assertEquals(40, icon.getIntrinsicWidth());

        // the app's name as title replaces the notification
        deliver("display_type", "1", "display_app_name_flag", "1", "title", "Sale", "body", "Later",
                "link_url", "http://example.com/later");
        notification = notifications.getNotification(1000);
        // Only one notification exists, so the second message reused id 1000 instead of adding
        // another.
        assertEquals(1, notifications.size());
        assertEquals("App", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // This message has no push_image_url or icon_data, and neither the picture nor the large
        // icon carries over from the earlier one.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void dialogStartsTheLinkOrCloses() {
        // Each round delivers a new message; show_block_button is "true" only in the Block round,
        // which turns the negative button's label from Cancel into Block.
        for (String button : new String[] {"OK", "Cancel", "Block"}) {
            deliver("display_type", "2", "title", "News", "body", "Read it",
                    "link_url", "http://example.com/news",
                    "show_block_button", String.valueOf(button.equals("Block")));
            // display_type 2 only records the start of PushDialogActivity, so the test builds that
            // activity from the recorded intent.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(new ComponentName(app, PushDialogActivity.class), started.getComponent());
            PushDialogActivity activity =
                    Robolectric.buildActivity(PushDialogActivity.class, started).setup().get();
            // Idling runs the work posted to the main looper, so the dialog is showing before it
            // is looked up.
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("News", shadowOf(dialog).getTitle().toString());
            assertEquals("Read it", shadowOf(dialog).getMessage().toString());
            // OK is the positive button; Cancel and Block both use the negative one.
            int which = button.equals("OK") ? AlertDialog.BUTTON_POSITIVE
                    : AlertDialog.BUTTON_NEGATIVE;
            assertEquals(button, dialog.getButton(which).getText().toString());

            dialog.getButton(which).performClick();
            shadowOf(getMainLooper()).idle();
            Intent link = shadowOf(activity).getNextStartedActivity();
            // Only OK starts a VIEW of the link, and every one of the three buttons finishes the
            // activity.
            assertEquals(button.equals("OK") ? "http://example.com/news" : null,
                    link == null ? null : link.getDataString());
            assertTrue(button, activity.isFinishing());
        }
    }

    @Test
    public void dialogWithoutATitleShowsItsBody() {
        deliver("display_type", "2", "body", "Read it");
        Robolectric.buildActivity(PushDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so this passes only for an empty,
        // non-null title.
        assertEquals("", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("Read it", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void recreatedDialogActivityKeepsOneDialog() {
        deliver("display_type", "2", "title", "News", "body", "Read it");
        ActivityController<PushDialogActivity> controller = Robolectric.buildActivity(
                PushDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PushDialogActivity first = controller.get();
        // recreate() destroys the first instance and builds a new one from its saved state.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // The old instance was not closed with finish(), and the new one holds one fragment, so
        // the dialog was restored rather than added a second time.
        assertFalse(first.isFinishing());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals("Read it",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void missingDimenIsZero() {
        // A dimension name that has no resource gives 0 instead of throwing.
        assertEquals(0, ResourceUtils.getDimensionPixels(app, "push__no_such_width"));
    }

    @Test
    public void displayTypeBitsPickTheDisplaysAndTheRestGoesToTheHandlers() {
        final List<String> handled = new ArrayList<>();
        // The first handler returns false, so dispatch moves on to the next handler.
        handlers.add((from, data) -> {
            handled.add("first " + from + " " + data.getString("body"));
            return false;
        });
        // ArrayList.add returns true, so this handler reports the message handled and the third
        // handler never runs; "third" never appears in the list.
        handlers.add((from, data) -> handled.add("second " + data.getString("body")));
        handlers.add((from, data) -> handled.add("third"));
        // the launcher activity that Android starts for the app
        ComponentName launcher = new ComponentName(app, "com.app.core.MainActivity");
        // The launcher activity is registered with a MAIN/LAUNCHER filter so
        // getLaunchIntentForPackage can resolve it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        deliver("display_type", "4", "body", "launch");
        Intent launch = shadowOf(app).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the service must start the package's launch intent.
        assertTrue(launch.filterEquals(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, notifications.size());

        // 7 is 1, 2 and 4 together: a notification, the launch intent and then the dialog
        // activity, in that order, with none of them reaching the handlers.
        deliver("display_type", "7", "title", "All", "body", "all");
        assertNotNull(notifications.getNotification(1000));
        assertTrue(shadowOf(app).getNextStartedActivity().filterEquals(launch));
        assertEquals(PushDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Display type 0 shows nothing and, as the expected list shows, reaches no handler. A
        // missing, non-numeric, 16 or negative value shows nothing, and each of those messages
        // goes to the handlers.
        deliver("display_type", "0", "body", "none");
        deliver("body", "missing");
        deliver("display_type", "x", "body", "bad");
        deliver("display_type", "16", "body", "too big");
        deliver("display_type", "-1", "body", "negative");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("first sender missing", "second missing", "first sender bad",
                "second bad", "first sender too big", "second too big", "first sender negative",
                "second negative"), handled);
    }

    /** Delivers a GCM message from "sender" with the given data, as Google Play services does. */
    static void deliver(String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("from", "sender");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(GcmMessageListenerService.class, message)
                .create().startCommand(0, 1).destroy();
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as PNG bytes, for serving or for base64
     * icon_data.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
