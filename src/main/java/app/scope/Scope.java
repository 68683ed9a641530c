/*
 * Empty interface: a type with no methods to implement.
 */
package app.scope;

public interface Scope {
}
