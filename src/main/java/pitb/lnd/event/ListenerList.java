/*
 * Ordered list of listeners for one channel. dispatch calls them in list order.
 */
package pitb.lnd.event;

import android.os.Bundle;

import java.util.ArrayList;

public class ListenerList {
   private ArrayList<ChannelListener> listeners = null;

   public ListenerList() {
      this.listeners = new ArrayList<ChannelListener>();
   }

   public void dispatch(EventChannel channel, EventType event, Bundle bundle) {
      for (ChannelListener listener : this.listeners) {
          listener.onEvent(channel, event, bundle);
      }
   }

   public void add(ChannelListener curListener) {
      this.listeners.add(curListener);
   }

   /**
    * Matches with equals, so a listener that overrides it can match by value.
    */
   public boolean contains(ChannelListener curListener) {
      return this.listeners.contains(curListener);
   }

   /**
    * Example: with [A, B], addOrReplace(A) gives [B, A], while add alone would give [A, B, A].
    */
   public void addOrReplace(ChannelListener curListener) {
      if (contains(curListener))
         this.listeners.remove(curListener);
      add(curListener);
   }

   /**
    * Removes the first matching entry. A listener that is not in the list is ignored.
    */
   public void remove(ChannelListener curListener) {
      this.listeners.remove(curListener);
   }

}
