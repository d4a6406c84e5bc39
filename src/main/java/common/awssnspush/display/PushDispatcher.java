/*
 * Offers each incoming push message to the router first, wrapped as a handler. Only when the
 * router declines does it try the fallback handlers in list order, stopping at the first one that
 * accepts.
 */
package common.awssnspush.display;

import android.content.Context;
import android.os.Bundle;

import common.awssnspush.PushMessageHandler;
import common.awssnspush.gcm.GcmTaskScheduler;
import common.awssnspush.gcm.GcmTaskSchedulerFactory;

import java.util.List;

public class PushDispatcher {
	private PushMessageHandler handler;
	private List<PushMessageHandler> fallbackHandlers;

	public PushDispatcher(Context context, List<PushMessageHandler> fallbackHandlers) {
		GcmTaskScheduler scheduler = GcmTaskSchedulerFactory.create(context);
		this.handler = new PushHandlerAdapter(new PushRouter(context, scheduler));
		this.fallbackHandlers = fallbackHandlers;
	}

	public void dispatch(String from, Bundle message) {
		// With a null fallback list, a message the router declines is dropped without notice.
		if (false == this.handler.handleMessage(from, message)) {
			if (fallbackHandlers != null) {
				for (PushMessageHandler handler: fallbackHandlers) {
					if (handler.handleMessage(from, message)) {
						// one of the handlers accepts message
						break;
					}
				}
			}
		}
	}

}
