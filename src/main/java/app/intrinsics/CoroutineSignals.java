/*
 * Owns one private marker object; callers compare the result of suspended() by identity to detect
 * a call that has suspended.
 */
package app.intrinsics;

public final class CoroutineSignals {
    private static final Object SUSPENDED = new Object();

    private CoroutineSignals() {

    }

    /**
     * Marker returned by a call that has suspended instead of completing.
     */
    public static Object suspended() {
        return SUSPENDED;
    }
}
