/*
 * Builds Sequence objects either over one existing iterator or from a seed plus a step function;
 * the second kind restarts from the seed on every iterator() call, so unlike the first it can be
 * walked more than once.
 */
package app.sequence;

import app.functions.UnaryFunction;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IteratorSequences {
    private IteratorSequences() {

    }

    /**
     * Walks the given iterator itself, so the sequence can be iterated only once.
     */
    static Sequence fromIterator(final Iterator it) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return it;
            }
        };
    }

    /**
     * seed, next(seed), next(next(seed)), ... computed lazily; ends at the first null.
     */
    static Sequence generate(final Object seed, final UnaryFunction next) {
        // A null seed gives the shared empty sequence, since null already marks the end.
        if (seed == null) {
            return EmptyIterable.INSTANCE;
        }
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    private Object value = seed;
                    // Starts as computed because the seed itself is the first element, so next is
                    // not applied before the seed is returned.
                    private boolean computed = true;

                    @Override
                    public boolean hasNext() {
                        if (!computed) {
                            // The step runs only here, once per element consumed, so repeated
                            // hasNext calls do not advance; with seed 1 and a step of x+1, the
                            // values are 1, 2, 3 and never end.
                            value = next.invoke(value);
                            computed = true;
                        }
                        return value != null;
                    }

                    @Override
                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        computed = false;
                        return value;
                    }
                };
            }
        };
    }
}
