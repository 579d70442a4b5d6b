/* Stand-in for android.arch.core.util.Function (arch core-common 1.1.x): the mapping function given to
 * Transformations.switchMap. A plain interface; Transformations does the real work. */
package android.arch.core.util;

public interface Function<I, O> {
    O apply(I input);
}
