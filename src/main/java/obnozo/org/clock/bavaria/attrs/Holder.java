/*
 * Declares an empty final class with no fields or methods.
 */
package obnozo.org.clock.bavaria.attrs;

public final class Holder {
}
