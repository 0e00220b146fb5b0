/*
 * Null-tolerant emptiness checks for maps, arrays and strings, plus one null check over several
 * objects at once.
 */
package shz;

import java.util.Map;
import java.util.Objects;

public final class Validator {

    private Validator() {
        throw new IllegalStateException();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean nonEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * trim drops leading and trailing characters up to the space, so " \t" counts as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean nonBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Throws NullPointerException when any of the objects is null.
     */
    public static void requireNonAnyNull(Object... objects) {
        // With no arguments nothing is checked; a null array passed as the whole varargs throws
        // NullPointerException at the loop.
        for (Object object : objects) {
            Objects.requireNonNull(object);
        }
    }

}
