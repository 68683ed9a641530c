/*
 * Checks the lazy sequence helpers in Sequences by chaining builders and consumers: an endless
 * doubling generator narrowed by filter and map and read with first, an iterator filtered and
 * drained with toList, and a source function that pushes values through a SequenceCollector under
 * a ContinuationRef. Each test compares what a consumer returns with a fixed value or list.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;

import app.continuation.ContinuationRef;
import app.functions.BinaryFunction;
import app.functions.UnaryFunction;
import app.lang.UnitValue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SequencesTest {

    @Test
    public void generateFilterMapFirst() {
        // Starts at 1 and doubles with no end condition, giving 1, 2, 4 … 64, 128; first can only
        // return if the chain pulls one value at a time.
        Sequence powers = Sequences.generate(1, new UnaryFunction() {
            @Override
            public Object invoke(Object arg) {
                return (Integer) arg * 2;
            }
        });
        Sequence big = Sequences.filter(powers, new UnaryFunction() {
            @Override
            public Object invoke(Object arg) {
                return (Integer) arg > 100;
            }
        });
        Sequence labels = Sequences.map(big, new UnaryFunction() {
            @Override
            public Object invoke(Object arg) {
                return "n" + arg;
            }
        });
        // 128 is the first power above 100, so map turns it into "n128".
        assertEquals("n128", Sequences.first(labels));
    }

    @Test
    public void fromIteratorFilterEvensToList() {
        Sequence numbers = Sequences.fromIterator(Arrays.asList(1, 2, 3, 4, 5, 6).iterator());
        Sequence evens = Sequences.filter(numbers, new UnaryFunction() {
            @Override
            public Object invoke(Object arg) {
                return (Integer) arg % 2 == 0;
            }
        });
        assertEquals(Arrays.asList(2, 4, 6), Sequences.toList(evens));
        // A null seed gives an empty sequence here, even with no function to call.
        assertEquals(Collections.emptyList(), Sequences.toList(Sequences.generate(null, null)));
    }

    @Test
    public void fromSourceEmitAndEmitAll() {
        Sequence source = Sequences.fromSource(new BinaryFunction() {
            @Override
            public Object invoke(Object collector, Object continuation) {
                SequenceCollector out = (SequenceCollector) collector;
                out.emit("a", (ContinuationRef) continuation);
                out.emitAll(Arrays.asList("b", "c").iterator(), (ContinuationRef) continuation);
                // collect adds another sequence's values after the emitted ones and returns
                // UnitValue.INSTANCE.
                assertEquals(UnitValue.INSTANCE, out.collect(Sequences.fromIterator(
                        Arrays.asList("d").iterator()), (ContinuationRef) continuation));
                return UnitValue.INSTANCE;
            }
        });
        // Values arrive in call order: emit, then emitAll's iterator, then the collected sequence.
        assertEquals(Arrays.asList("a", "b", "c", "d"), Sequences.toList(source));
    }
}
