/*
 * Holds one shared empty iterator from Collections.emptyIterator; the class cannot be
 * instantiated.
 */
package app.collections;

import java.util.Collections;
import java.util.Iterator;

public final class EmptyIterators {
    public static final Iterator INSTANCE = Collections.emptyIterator();

    private EmptyIterators() {

    }
}
