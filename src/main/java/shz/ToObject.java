package shz;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class ToObject {

    private ToObject() {
        throw new IllegalStateException();
    }

    /**
     * The instance fields whose names match, by name; a field of the class hides a same-named one
     * of a superclass.
     */
    public static Map<String, Field> fieldMap(Class<?> cls, Predicate<String> name) {
        final Map<String, Field> map = new LinkedHashMap<>();
        // putIfAbsent relies on fields listing the class's own fields first; with put, the
        // superclass field would win.
        AccessibleHelp.fields(cls).stream().filter(f -> name.test(f.getName())).forEach(f -> map.putIfAbsent(f.getName(), f));
        return map;
    }

}
