/*
 * Kinds of events passed to listeners along with the channel they arrive on.
 */
package pitb.lnd.event;

public enum EventType {

    DATA_TRANSFER,

    DATA_IMAGE,

    DATA_ANTI_CHEATING_IMAGE,

    CLOSE_SCREEN_UNSENT;

}
