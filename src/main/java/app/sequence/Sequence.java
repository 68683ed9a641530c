/*
 * Contract implemented by the anonymous sequences in this package.
 */
package app.sequence;

import java.util.Iterator;

/**
 * Values that can be walked through iterator(), computed as they are asked for.
 */
public interface Sequence {
    Iterator iterator();
}
