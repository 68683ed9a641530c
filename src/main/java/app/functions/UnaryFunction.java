/*
 * Callback that takes one untyped argument and returns an untyped result.
 */
package app.functions;

public interface UnaryFunction {
    Object invoke(Object arg);
}
