/*
 * Base for collectors that drain a Sequence: collect passes the sequence's iterator to emitAll and
 * returns either the suspension marker or the unit value on completion. Subclasses define emit for
 * single values and emitAll for the whole iterator.
 */
package app.sequence;

import app.continuation.ContinuationRef;
import app.intrinsics.CoroutineSignals;
import app.lang.UnitValue;

import java.util.Iterator;

public abstract class SequenceCollector {
    public final Object collect(Sequence sequence, ContinuationRef continuation) {
        Object result = emitAll(sequence.iterator(), continuation);
        // The suspension marker is handed back unchanged; otherwise the call has completed.
        return result == CoroutineSignals.suspended() ? result : UnitValue.INSTANCE;
    }

    public abstract Object emit(Object value, ContinuationRef continuation);

    public abstract Object emitAll(Iterator iterator, ContinuationRef continuation);
}
