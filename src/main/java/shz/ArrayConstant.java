/*
 * Holds one shared zero-length String array, so callers need not allocate one.
 */
package shz;

public final class ArrayConstant {

    private ArrayConstant() {
        throw new IllegalStateException();
    }

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

}
