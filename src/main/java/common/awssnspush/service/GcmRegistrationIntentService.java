package common.awssnspush.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import common.awssnspush.AppResources;
import common.awssnspush.display.RegistrationManager;

/**
 * This class manages Registration of devices to GCM.
 * The Gcm registration is done in {@link #onHandleIntent(Intent)} .
 */
public class GcmRegistrationIntentService extends IntentService {
    /**
     * Worker thread name, also used as the registration lock.
     */
    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();
    private RegistrationManager registrar;

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The topic is chosen once, from the locale in effect when the service is created.
        registrar = new RegistrationManager(this,
                new Handler(Looper.getMainLooper()),
                getTopicArn());
    }

    /**
     * @return an intent that calls {@link #onHandleIntent(Intent)} to
     * refresh its registration.
     */
    public static Intent createRefreshIntent(Context context) {
        Intent intent = new Intent(context, GcmRegistrationIntentService.class);
        intent.setAction("action.refresh");
        return intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The lock is a static object shared by every instance in the process, so only one
        // registration runs at a time.
        synchronized (TAG) {
            registrar.registerDevice();
        }
    }

    /**
     * The two arrays are matched by index: topicLangs[i] is the language for topicArns[i]. For
     * example, with language "ja" and topicLangs[1] "ja", this returns topicArns[1]. With no match
     * it falls back to the first topic, and it returns null when the list is empty.
     */
    public String getTopicArn() {
        Resources resources = getResources();
        String[] topicArns = resources.getStringArray(AppResources.ArrayIds.push__topic_arns);
        String[] topicLangs = resources.getStringArray(AppResources.ArrayIds.push__topic_langs);
        String lang = resources.getConfiguration().locale.getLanguage();
        for (int i = 0; i < topicArns.length; i++) {
            String topicArn = topicArns[i];
            String topicLang = topicLangs[i];
            if (TextUtils.equals(topicLang, lang)) {
                return topicArn;
            }
        }
        if (topicArns.length > 0) {
            return topicArns[0];
        }
        return null;
    }
}
