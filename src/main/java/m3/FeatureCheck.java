/*
 * Answers an R for a code of type A.
 */
package m3;

public interface FeatureCheck<A, R> {
    R check(A code);
}
