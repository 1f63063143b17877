/*
 * Callback that receives each event dispatched on a channel it registered for.
 */
package pitb.lnd.event;

import android.os.Bundle;

public interface ChannelListener {
    void onEvent(EventChannel channel, EventType event, Bundle bundle);
}
