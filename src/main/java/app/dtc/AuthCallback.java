/*
 * Authentication callback that tells cancel, error and failure apart, plus status text.
 */
package app.dtc;

public interface AuthCallback {
    void onCancel(Exception exception);

    void onError(Exception exception);

    void onFailure(Exception exception);

    void onStatus(String status);

    void onSuccess();
}
