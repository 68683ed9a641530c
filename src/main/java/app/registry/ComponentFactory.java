/*
 * Factory contract: create returns a ComponentFactory for a type and scope.
 */
package app.registry;

import app.scope.Scope;

public interface ComponentFactory {
    ComponentFactory create(Class type, Scope scope);
}
