/*
 * Static entry points for building and transforming Sequences. Each method only forwards its
 * arguments to SequenceSources, IteratorSequences or SequenceOps and returns that result
 * unchanged, with no logic of its own. Because the class also extends SequenceOps, that class's
 * other public static members can be reached through this name too.
 */
package app.sequence;

import java.util.Iterator;
import java.util.List;

import app.functions.BinaryFunction;
import app.functions.UnaryFunction;

public abstract class Sequences extends SequenceOps {
    public static Sequence fromSource(BinaryFunction block) {
        return SequenceSources.fromSource(block);
    }

    public static Sequence fromIterator(Iterator it) {
        return IteratorSequences.fromIterator(it);
    }

    public static Sequence generate(Object seed, UnaryFunction next) {
        return IteratorSequences.generate(seed, next);
    }

    public static Object first(Sequence sequence) {
        return SequenceOps.first(sequence);
    }

    public static Sequence map(Sequence sequence, UnaryFunction transform) {
        return SequenceOps.map(sequence, transform);
    }

    public static Sequence filter(Sequence sequence, UnaryFunction predicate) {
        return SequenceOps.filter(sequence, predicate);
    }

    public static List toList(Sequence sequence) {
        return SequenceOps.toList(sequence);
    }
}
