/*
 * Gives LocationHelper a way to hand back a permission rationale message.
 */
package pitb.lnd.location;

public interface PermissionCallback {
    void onPermissionMessage(String message);
}
