/*
 * Keeps push registration state in the private "push" shared preferences: the GCM token, SNS
 * endpoint, topic and subscription ARNs, and install referrer. Setters write with apply, so later
 * reads see a change at once while the disk write happens asynchronously. Getters return null for
 * a value that was never set.
 */
package common.awssnspush.display;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
	private SharedPreferences prefs;

	public PushPreferences(Context context) {
		prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}

	public String getGcmToken() {
		return this.prefs.getString("gcmToken", null);
	}
	
	public void setGcmToken(String token) {
		this.prefs.edit().putString("gcmToken", token).apply();
	}

	public void setSnsEndpoint(String endpoint) {
		prefs.edit().putString("snsEndpoint", endpoint).apply();
	}

    public String getSubscribeTopicArn() {
    	return this.prefs.getString("snsSubscribeTopicArn", null);
    }

    /**
     * Passing null removes the key, so the getter then returns null again.
     */
    public void setSubscribeTopicArn(String topicArn) {
    	this.prefs.edit().putString("snsSubscribeTopicArn", topicArn).apply();
    }

    public String getSubscriptionArn() {
    	return this.prefs.getString("snsTopicSubscriptionArn", null);
    }

    public void setSubscriptionArn(String subscriptionArn) {
    	this.prefs.edit().putString("snsTopicSubscriptionArn", subscriptionArn).apply();
    }
	
    public String getInstallReferrer() {
    	return this.prefs.getString("installReferrer", null);
    }

    public void setInstallReferrer(String referrer) {
    	this.prefs.edit().putString("installReferrer", referrer).apply();
	}

}
