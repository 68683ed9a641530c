/*
 * Abstract success and error callback carrying a public retry counter.
 */
package app.dtc;

public abstract class CallbackBase {
    public int retryCount;

    public abstract void onError(Exception ex);

    public abstract void onSuccess();
}
