package obnozo.org.clock.bavaria.attrs;

/**
 * Attribute ids passed to <code>obtainStyledAttributes</code> by <code>BackwardClock</code>.
 */
public final class Styleable {
    /**
     * The order here sets each attribute's index in the styled attributes that are returned.
     */
    public static final int[] attrs = new int[] {
        0x7f010000,
        0x7f010001,
        0x7f010002
    };
}
