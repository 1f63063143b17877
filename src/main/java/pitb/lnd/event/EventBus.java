/*
 * Process-wide publish and subscribe hub. Listeners register per channel, and dispatch calls each
 * listener on that channel in list order.
 */
package pitb.lnd.event;

import android.os.Bundle;

/**
 * Holds one listener list per EventChannel, indexed by ordinal. The enum's order and size
 * fix the array layout.
 */
public class EventBus {
    private ListenerList[] listenerLists = null;
    private static EventBus instance;

    /**
     * Created lazily on the first call. Every caller then shares the same instance.
     */
    public static EventBus getInstance() {
        if (null == instance) {
            instance = new EventBus();
        }
        return instance;
    }

    private EventBus() {
        listenerLists = new ListenerList[EventChannel.values().length];
        // Every channel gets an empty list up front, so register and dispatch never meet a null
        // slot.
        for (int i = 0; i < this.listenerLists.length; i++) {
            listenerLists[i] = new ListenerList();
        }
    }

    public void register(ChannelListener listener, EventChannel channel) {
        // Registering the same listener twice keeps one entry and moves it to the end.
        listenerLists[channel.ordinal()].addOrReplace(listener);
    }

    public void unregister(ChannelListener listener, EventChannel channel) {
        listenerLists[channel.ordinal()].remove(listener);
    }

    public void dispatch(EventChannel channel, EventType event, Bundle bundle) {
        // A null channel throws NullPointerException at ordinal().
        this.listenerLists[channel.ordinal()].dispatch(channel, event, bundle);
    }

}
