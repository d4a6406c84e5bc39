/*
 * Process-wide singleton that holds registration callbacks and message handlers in plain public
 * lists. Callers add to the lists directly, and RegistrationManager notifies each entry in
 * listeners.
 */
package common.awssnspush.display;

import common.awssnspush.PushCallback;
import common.awssnspush.PushMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class PushListenerRegistry {
	private static final PushListenerRegistry instance = new PushListenerRegistry();
	public List<PushCallback> listeners = new ArrayList<PushCallback>();
	public List<PushMessageHandler> messageHandlers = new ArrayList<PushMessageHandler>();
	public static PushListenerRegistry getInstance() {
		return instance;
	}
}
