/*
 * Copies property values from a bean or a Map into a target object, using Spring's cglib
 * BeanCopier for beans and reflective field writes for maps. Generated copiers are cached by
 * source type, target type and converter flag, and setter names by Field, so repeated copies
 * between the same classes reuse work. The class-taking overloads create the target with
 * AccessibleHelp.newObject, and the collection form copies each element that way.
 */
package shz.spring.cglib;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.cglib.beans.BeanCopier;
import org.springframework.cglib.core.Converter;

import shz.AccessibleHelp;
import shz.ToList;
import shz.ToObject;
import shz.cache.MapCache;

public final class CglibBean
{
    private CglibBean() { throw new IllegalStateException(); }

    public static <T> T copy(Object source, T target, Converter converter)
    {
        // A null target yields null; a null source leaves the target unchanged and returns it.
        if (target == null) return null;
        if (source == null) return target;
        if (source instanceof Map)
        {
            // Map entries are not bean properties, so maps bypass BeanCopier and are written field
            // by field.
            return copy0((Map<String, ?>) source, target, converter);
        }

        getBeanCopier(source.getClass(), target.getClass(), converter != null)
                .copy(source, target, converter);

        return target;
    }

    private static <T> T copy0(Map<String, ?> source, T target, Converter converter)
    {
        if (source.isEmpty()) return target;

        // Only target fields accepted by source::containsKey are kept, so map keys with no
        // matching field are ignored.
        Map<String, Field> fieldMap = ToObject.fieldMap(target.getClass(), source::containsKey);
        if (fieldMap.isEmpty()) return target;

        if (converter == null)
        {
            // Values are written as they are, with no conversion, so a key mapped to null writes
            // null into the field.
            fieldMap.forEach((k, v) -> AccessibleHelp.setField(v, target, source.get(k)));
        }
        else
        {
            // The converter receives the value, the field type and a setter-style name, the same
            // three arguments BeanCopier passes to a Converter as value, target type and context.
            fieldMap.forEach((k, v) -> AccessibleHelp.setField(v, target, converter.convert(source.get(k), v.getType(), setterName(v))));
        }

        return target;
    }

    private static final MapCache<Field, String> FIELD_SETTER_NAME_CACHE = new MapCache<>(128);
    private static String setterName(Field field)
    {
        String setterName = FIELD_SETTER_NAME_CACHE.get(field);
        if (setterName == null && !FIELD_SETTER_NAME_CACHE.containsKey(field))
        {
            String name = field.getName();
            // For example, a field named userName gives setUserName.
            setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            FIELD_SETTER_NAME_CACHE.put(field, setterName);
        }

        return setterName;
    }

    private static final MapCache<String, BeanCopier> BEAN_COPIER_MAP = new MapCache<>(128);
    private static BeanCopier getBeanCopier(Class<?> source, Class<?> target, boolean useConverter)
    {
        // The converter flag is part of the key because BeanCopier.create fixes it in the
        // generated copier; for example, two copies between the same classes with and without a
        // converter give keys ending in true and false and use separate copiers.
        String key = source.getTypeName() + ":" + target.getTypeName() + ":" + useConverter;
        BeanCopier beanCopier = BEAN_COPIER_MAP.get(key);
        if (beanCopier == null && !BEAN_COPIER_MAP.containsKey(key))
        {
            beanCopier = BeanCopier.create(source, target, useConverter);
            BEAN_COPIER_MAP.put(key, beanCopier);
        }

        return beanCopier;
    }

    public static <T> T copy(Object source, T target)
    { return copy(source, target, null); }

    public static <T> T copy(Object source, Class<T> cls, Converter converter)
    {
        return copy(source, AccessibleHelp.newObject(cls), converter);
    }

    public static <T> T copy(Object source, Class<T> cls)
    {
        return copy(source, AccessibleHelp.newObject(cls), null);
    }

    public static <T> List<T> copies(Collection<?> sources, Class<T> cls, Converter converter)
    {
        // The list is sized from sources.size(); a null element still yields a fresh, unfilled
        // instance, because copy returns the new target unchanged for a null source.
        return ToList.explicitCollect(sources.stream().map(source -> copy(source, cls, converter)), sources.size());
    }

    public static <T> List<T> copies(Collection<?> sources, Class<T> cls)
    {
        return copies(sources, cls, null);
    }
}
