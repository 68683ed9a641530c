package app.continuation;

/**
 * Handle on the rest of a suspendable call; passed along, never called here.
 */
public interface ContinuationRef {
}
