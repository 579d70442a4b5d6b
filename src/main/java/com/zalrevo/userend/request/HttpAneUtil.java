/*
 * Turns an object or a list into a query-string fragment of name=value pairs joined by '&'. Plain
 * values are written whole: strings, classes that ClassUtil.isWrapClass accepts, or classes for
 * which ClassUtil.getFiled returns no fields. Other objects contribute only their fields annotated
 * with Valid, read by reflection and skipped when null. Both methods remove the trailing '&' and
 * return null for null input or when an exception is thrown.
 */
package com.zalrevo.userend.request;

import com.zalrevo.userend.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 对结果参数进行处理。
 */
public class HttpAneUtil {
    /**
     * 处理基本数据类型，List<String> 等等。
     *
     * @param paramObj 要处理的list
     * @param paramName 参数名称
     */
    public static final <T> String getListParams(List<T> paramObj, String paramName) {
        // An empty list yields null, not an empty string.
        if (paramObj == null || paramObj.isEmpty()) {
            return null;
        }
        try {

            StringBuffer params = new StringBuffer();
            Field[] fields = null;
            Object object = null;
            boolean isbasetype = true;
            // Only the first non-null element's class decides the encoding for the whole list. If
            // every element is null, isbasetype stays true and fields stays null, so each element
            // is written as name=null.
            for (int i = 0; i < paramObj.size(); i++) {
                object = paramObj.get(i);
                if (null != object) {
                    Class<?> clazz = object.getClass();
                    isbasetype = ClassUtil.isWrapClass(clazz);
                    fields = ClassUtil.getFiled(clazz);
                    break;
                }
            }

            // String ,Integer ,Intger[],String[]或者没有成员属性
            if (object instanceof String || isbasetype || fields.length == 0) {
                // For paramName ids and the list [3, 5], this builds ids=3&ids=5& before the last
                // '&' is cut.
                for (int i = 0; i < paramObj.size(); i++) {
                    T t = paramObj.get(i);
                    params.append(paramName).append('=').append(t).append('&');
                }
            } else {
                // 循环成员属性，并且判断是否是否有@Valid注解
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    Valid valid = field.getAnnotation(Valid.class);
                    if (valid != null) {
                        valid = field.getAnnotation(Valid.class);
                        // Output is grouped by field and then by element, e.g.
                        // items[0].id=1&items[1].id=2&items[0].name=a. A null element or a null
                        // field value is skipped, but later elements keep their list index.
                        for (int j = 0; j < paramObj.size(); j++) {
                            T t = paramObj.get(j);
                            field.setAccessible(true);
                            if (t != null && field.get(t) != null) {
                                params.append(paramName).append('[').append(j).append(']')
                                        .append('.').append(field.getName()).append('=')
                                        .append(field.get(t)).append('&');
                            }
                        }
                    }
                }
            }
            // The guard is needed because nothing may have been appended when no Valid field held
            // a value; in that case an empty string is returned.
            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }
            return params.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Single-object form of getListParams. A plain value becomes name=value; otherwise each
     * non-null Valid field becomes name.field=value, so an object with a Valid id of 7 under the
     * name user gives user.id=7.
     */
    public static final <T> String getParams(T paramObj, String paramName) {
        if (paramObj == null) {
            return null;
        }
        try {
            StringBuffer params = new StringBuffer();
            Field[] fields = null;
            boolean isbasetype = true;
            if (null != paramObj) {
                Class<?> clazz = paramObj.getClass();
                isbasetype = ClassUtil.isWrapClass(clazz);
                fields = ClassUtil.getFiled(clazz);
            }
            // String ,Integer ,Intger[],String[]或者没有成员属性
            if (paramObj instanceof String || isbasetype || fields.length == 0) {
                params.append(paramName).append('=').append(paramObj).append('&');
            } else {
                // 循环成员属性，并且判断是否是否有@Valid注解
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    Valid valid = field.getAnnotation(Valid.class);
                    if (valid != null) {
                        valid = field.getAnnotation(Valid.class);
                        field.setAccessible(true);
                        if (field.get(paramObj) != null) {
                            params.append(paramName).append('.').append(field.getName())
                                    .append('=').append(field.get(paramObj)).append('&');
                        }
                    }
                }
            }

            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }
            return params.toString();
        } catch (Exception e) {
        }
        return null;
    }
}
