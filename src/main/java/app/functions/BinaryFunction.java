/*
 * Callback that takes two untyped arguments and returns an untyped result.
 */
package app.functions;

public interface BinaryFunction {
    Object invoke(Object arg1, Object arg2);
}
