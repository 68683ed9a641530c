/*
 * Singleton empty Sequence; the private constructor keeps INSTANCE the only instance, and iterator
 * returns the shared empty iterator.
 */
package app.sequence;

import app.collections.EmptyIterators;

import java.util.Iterator;

final class EmptyIterable implements Sequence {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    private EmptyIterable() {

    }

    @Override
    public Iterator iterator() {
        return EmptyIterators.INSTANCE;
    }
}
