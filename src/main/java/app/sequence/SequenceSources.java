/*
 * Turns a block that pushes values into a collector into a Sequence; the block runs in full inside
 * iterator(), not step by step as elements are read.
 */
package app.sequence;

import app.continuation.ContinuationRef;
import app.functions.BinaryFunction;
import app.lang.UnitValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SequenceSources {
    private SequenceSources() {

    }

    /**
     * Each iterator() call runs block(collector, null) to its end, keeping what it emits; emit and
     * emitAll never suspend, so the block must finish.
     */
    static Sequence fromSource(final BinaryFunction block) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                // A fresh list on every iterator() call, so every walk reruns the block from the
                // start.
                final List values = new ArrayList();
                // The block receives a null continuation, since nothing here ever resumes it.
                block.invoke(new SequenceCollector() {
                    @Override
                    public Object emit(Object value, ContinuationRef continuation) {
                        values.add(value);
                        // Returns UnitValue rather than the suspended marker, so each emit reports
                        // that it completed at once.
                        return UnitValue.INSTANCE;
                    }

                    @Override
                    public Object emitAll(Iterator iterator, ContinuationRef continuation) {
                        while (iterator.hasNext()) {
                            values.add(iterator.next());
                        }
                        return UnitValue.INSTANCE;
                    }
                }, null);
                // Walks the finished list, so hasNext and next do no further work.
                return values.iterator();
            }
        };
    }
}
