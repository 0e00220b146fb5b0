package shz;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToList {

    private ToList() {
        throw new IllegalStateException();
    }

    /**
     * Collects into a list made for the given number of elements.
     */
    public static <T> List<T> explicitCollect(Stream<T> stream, int size) {
        // size only presizes the list, which grows past it. A negative size throws
        // IllegalArgumentException once collect calls the supplier.
        return stream.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
    }

}
