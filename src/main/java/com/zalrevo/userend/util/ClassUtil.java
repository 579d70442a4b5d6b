/*
 * Reflection helpers: a wrapper-type test, a field list across a class chain, and a read of a
 * named field whatever its visibility.
 */
package com.zalrevo.userend.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 反射工具：判断包装类型、取成员属性、读取私有属性
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * 是否基本类型的包装类（Integer、Long、Boolean …）
     */
    public static boolean isWrapClass(Class<?> clazz) {
        try {
            // Wrapper classes have a public static TYPE holding their primitive class, as
            // Integer.TYPE is int. A class without it throws and yields false. Void passes too,
            // because void.class counts as primitive.
            return ((Class<?>) clazz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 类及其父类（不含 Object）声明的全部成员属性
     */
    public static Field[] getFiled(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come first, static and private fields are included, and a null class
        // gives an empty array.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Collections.addAll(fields, c.getDeclaredFields());
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * 读取对象的私有属性，本类没有时逐级查找父类；找不到返回 null
     */
    public static Object getPrivateParameter(Object object, String name) {
        // The first class in the chain that declares the name wins, so a subclass field hides a
        // parent field of the same name; object must not be null.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
