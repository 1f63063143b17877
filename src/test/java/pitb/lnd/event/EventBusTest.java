/*
 * Checks the shared EventBus singleton. Registering one listener twice on a channel still gives
 * one call per dispatch, a dispatch reaches only its channel's listeners, and unregister stops
 * delivery. getInstance returns one bus for the whole JVM, so the test unregisters both listeners
 * before ending.
 */
package pitb.lnd.event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The bus and its listener lists: one call a listener, only on its channel, until unregistered. */
public class EventBusTest {

    @Test
    public void dispatchReachesEachListenerOfTheChannelOnce() {
        List<String> heard = new ArrayList<>();
        ChannelListener grid = (channel, event, bundle) -> heard.add("grid " + channel + " " + event);
        ChannelListener unsent = (channel, event, bundle) -> heard.add("unsent " + channel + " " + event);
        EventBus bus = EventBus.getInstance();
        bus.register(grid, EventChannel.DATA_TRANSFER);
        bus.register(grid, EventChannel.DATA_TRANSFER);
        bus.register(unsent, EventChannel.CLOSE_UNSENT);

        bus.dispatch(EventChannel.DATA_TRANSFER, EventType.DATA_TRANSFER, null);
        bus.unregister(grid, EventChannel.DATA_TRANSFER);
        bus.dispatch(EventChannel.DATA_TRANSFER, EventType.DATA_TRANSFER, null);
        bus.dispatch(EventChannel.CLOSE_UNSENT, EventType.CLOSE_SCREEN_UNSENT, null);

        // The list holds one grid line. The double registration yields a single call, and the
        // dispatch after unregister yields none.
        assertEquals(Arrays.asList("grid DATA_TRANSFER DATA_TRANSFER", "unsent CLOSE_UNSENT CLOSE_SCREEN_UNSENT"), heard);
        bus.unregister(unsent, EventChannel.CLOSE_UNSENT);
    }
}
