/*
 * Singleton with a private constructor, so INSTANCE is the only value.
 */
package app.lang;

/**
 * The single value returned by calls that complete with no result.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {

    }
}
