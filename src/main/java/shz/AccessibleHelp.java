package shz;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.util.ClassUtils;

/**
 * 反射工具: private members are reached too.
 */
public final class AccessibleHelp {

    /**
     * The throw also stops instances made through reflection.
     */
    private AccessibleHelp() {
        throw new IllegalStateException();
    }

    /**
     * A new instance through the no-argument constructor, a private one too.
     */
    public static <T> T newObject(Class<T> cls) {
        try {
            final Constructor<T> constructor = cls.getDeclaredConstructor();
            // Needed for a private constructor, which newInstance would otherwise refuse with
            // IllegalAccessException. A class without a no-argument constructor fails in
            // getDeclaredConstructor, and that failure comes out as PRException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw PRException.of(e);
        }
    }

    public static void setField(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw PRException.of(e);
        }
    }

    public static Object getField(Field field, Object obj) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw PRException.of(e);
        }
    }

    /**
     * The value of the first field that matches, null when none does.
     */
    public static Object getField(Object obj, Predicate<Field> predicate) {
        // A matched field whose value is null also gives null, the same as no match.
        return fields(obj.getClass()).stream().filter(predicate).findFirst().map(f -> getField(f, obj)).orElse(null);
    }

    /**
     * The instance fields of the class and of its superclasses, the class's own first.
     */
    public static List<Field> fields(Class<?> cls) {
        final List<Field> fields = new ArrayList<>();
        // Stops before Object and never walks interfaces. Listing the class's own fields first
        // lets ToObject.fieldMap keep a subclass field over a same-named superclass one.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped, so JdbcServer never treats them as columns.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Whether a value of class from can stand where to is declared; a boxed value counts for its
     * primitive type.
     */
    public static boolean canCast(Class<?> from, Class<?> to) {
        // Spring takes the target type first, hence the swapped order; isAssignable(int.class,
        // Integer.class) is true.
        return ClassUtils.isAssignable(to, from);
    }

}
