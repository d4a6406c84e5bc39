/*
 * Adapts PushRouter to the PushMessageHandler interface and returns the router's handled flag, so
 * the dispatcher can treat it like any other handler.
 */
package common.awssnspush.display;

import android.os.Bundle;

import common.awssnspush.PushMessageHandler;

public class PushHandlerAdapter implements PushMessageHandler {
	private PushRouter router;
	public PushHandlerAdapter(PushRouter router) {
		this.router = router;
	}

	@Override
	public boolean handleMessage(String from, Bundle message) {
		return router.route(from, message);
	}


}
