/*
 * Contract for executing an Action, which yields an Object from call.
 */
package app.dispatch;

public interface Dispatcher {

    interface Action {
        Object call();
    }

    Object execute(Action action);
}
