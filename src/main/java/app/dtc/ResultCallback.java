/*
 * Two-outcome callback; BleManager reports scan and connection results through it.
 */
package app.dtc;

public interface ResultCallback {
    void onFailure(Exception exception);

    void onSuccess();
}
