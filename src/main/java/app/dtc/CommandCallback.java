/*
 * Reports a command's success, or its failure with an exception, each time with an AuthCallback.
 */
package app.dtc;

public interface CommandCallback {
    void onSuccess(AuthCallback callback);

    void onError(AuthCallback callback, Exception e);
}
