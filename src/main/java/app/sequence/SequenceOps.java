/*
 * Helpers that either consume a Sequence (first, toList) or wrap it in a new one (map, filter); a
 * wrapper asks its source for a fresh iterator every time its own iterator() is called.
 */
package app.sequence;

import app.functions.UnaryFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * map and filter are lazy: elements are taken from the source only as the result is iterated.
 */
abstract class SequenceOps {
    /**
     * Reads only the first element; an empty sequence throws NoSuchElementException with a
     * message.
     */
    public static Object first(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Sequence is empty.");
        }
        return it.next();
    }

    public static Sequence map(final Sequence sequence, final UnaryFunction transform) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                // A new source iterator on every call, so each pass over the mapped sequence walks
                // the source again and reruns transform.
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    @Override
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    @Override
                    public Object next() {
                        // transform runs on every next call and its result is not cached.
                        return transform.invoke(source.next());
                    }
                };
            }
        };
    }

    /**
     * Keeps the elements for which predicate returns Boolean.TRUE.
     */
    public static Sequence filter(final Sequence sequence, final UnaryFunction predicate) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    private Object value;
                    private boolean ready;

                    @Override
                    public boolean hasNext() {
                        // Pulls and tests source elements until one passes or the source ends; for
                        // source 1, 2, 3 and an even test, the first hasNext consumes 1 and 2 and
                        // keeps 2, and the following hasNext consumes 3 and returns false.
                        while (!ready && source.hasNext()) {
                            Object candidate = source.next();
                            // Only exactly Boolean.TRUE keeps an element; false, null or any other
                            // result drops it.
                            if (Boolean.TRUE.equals(predicate.invoke(candidate))) {
                                value = candidate;
                                ready = true;
                            }
                        }
                        return ready;
                    }

                    @Override
                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        ready = false;
                        Object result = value;
                        // Clears the buffer so the iterator holds no reference to an element it
                        // has already returned.
                        value = null;
                        return result;
                    }
                };
            }
        };
    }

    /**
     * Drains the sequence in order into a new ArrayList; for an endless sequence it never returns.
     */
    public static List toList(Sequence sequence) {
        List list = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
