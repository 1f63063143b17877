/*
 * Channels that listeners subscribe to. Their ordinal order sizes EventBus's list array.
 */
package pitb.lnd.event;

public enum EventChannel {

    DATA_TRANSFER,

    IMAGE_TRANSFER,

    ANTI_CHEATING_IMAGE,

    CLOSE_UNSENT;

    public static EventChannel get(int val) {
        // val is an ordinal. Out-of-range values throw ArrayIndexOutOfBoundsException.
        return values()[val];
    }
}
