/*
 * Single-method listener with no arguments or result, for reacting to a popup closing.
 */
package app.dtc;

/**
 * Called when the user closes an information popup.
 */
public interface DismissCallback {
    void onDismiss();
}
