/*
 * Callback taking a push message's sender and data bundle, returning a boolean.
 */
package common.awssnspush;

import android.os.Bundle;

public interface PushMessageHandler {
    boolean handleMessage(String from, Bundle data);
}
