/*
 * Registers the device for push. It fetches a GCM token, creates an SNS endpoint for it with the
 * install referrer as an attribute, subscribes that endpoint to the configured topic, and then
 * stores the token and endpoint. A stored non-empty token makes later calls return at once, so
 * these steps repeat only until one run succeeds. Success and failure are posted to the supplied
 * Handler's thread and reported first to the local-broadcast notifier, then to each callback in
 * the shared registry. registerDevice never throws, whereas register passes its failures to the
 * caller.
 */
package common.awssnspush.display;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import common.awssnspush.PushCallback;
import common.awssnspush.gcm.GcmTaskScheduler;
import common.awssnspush.gcm.GcmTaskSchedulerFactory;
import common.awssnspush.sns.SnsWrapper;
import common.awssnspush.sns.SnsWrapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RegistrationManager {
	private GcmTaskScheduler scheduler;
	private PushCallback registrationNotifier;
	private Handler handler;
	private SnsWrapper snsClient;
	private PushPreferences preferences;
	private String topic;
	

	public RegistrationManager(Context context, Handler handler, String topic) {
		preferences = new PushPreferences(context);
		registrationNotifier = new RegistrationNotifier(context);
		snsClient = SnsWrapperFactory.create(context);
		scheduler = GcmTaskSchedulerFactory.create(context);
		this.handler = handler;
		this.topic = topic;
	}

	public void registerDevice() {
		try {
			register();
		} catch (final Exception error) {
			handler.post(new Runnable() {
				public void run() {
					notifyRegistrationError(error);
				}
			});
		}
	}

	public void register() throws IOException, JSONException {
		if (!TextUtils.isEmpty(preferences.getGcmToken())) {
			//if already registered do nothing
			return;
		}
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("referrer", preferences.getInstallReferrer());
		final String token = scheduler.getToken();
		final String endpoint = snsClient.createEndpoint(token, attributes);
		updateTopic(endpoint);
		// The token is saved only after the endpoint and subscription steps return. A failure in
		// any of them leaves no token, so the next call retries the whole sequence.
		preferences.setGcmToken(token);
		preferences.setSnsEndpoint(endpoint);
		handler.post(new Runnable() {
			public void run() {
				notifyRegistered(token, endpoint);
			}
		});
	}

	/**
	 * When the stored topic differs from the configured one, the old subscription is unsubscribed
	 * and both stored ARNs are cleared first. A non-empty topic is then subscribed on every call,
	 * even if it has not changed. An empty topic leaves no subscription.
	 */
	public void updateTopic(String endpoint) {
		String subscribed = preferences.getSubscribeTopicArn();
		if (subscribed != null && !subscribed.equals(topic)) {
			//target topic changed
			String subscription = preferences.getSubscriptionArn();
			snsClient.unsubscribe(subscription);
			preferences.setSubscribeTopicArn(null);
			preferences.setSubscriptionArn(null);
		}
		if (!TextUtils.isEmpty(topic)) {
			String subscription = snsClient.subscribe(topic, endpoint);
			preferences.setSubscribeTopicArn(topic);
			preferences.setSubscriptionArn(subscription);
		}
	}

	private void notifyRegistered(String token, String endpoint) {
		registrationNotifier.onSuccess(token, endpoint);
		PushListenerRegistry listenerRegistry = PushListenerRegistry.getInstance();
		for (PushCallback listener: listenerRegistry.listeners) {
			listener.onSuccess(token, endpoint);
		}
	}

	private void notifyRegistrationError(Exception error) {
		registrationNotifier.onError(error);
		PushListenerRegistry listenerRegistry = PushListenerRegistry.getInstance();
		for (PushCallback listener: listenerRegistry.listeners) {
			listener.onError(error);
		}
	}
}
