/*
 * Converts between JSON text and plain objects by reflection, using only fields that carry both
 * Expose2 and FieldKey, with the FieldKey value as the JSON key. fromJson gathers such fields from
 * the class and its superclasses, creates the instance and fills each field whose key appears. It
 * recurses into nested objects and list elements through their JSON text. toJson walks the same
 * kind of field map to build a JSONObject, or a JSONArray for a plain ArrayList, recursing the
 * same way. isSimpleType decides at every level whether a value is copied as it is or mapped
 * recursively, and toSimpleValue narrows JSON numbers to the field's number type.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    /**
     * Returns null for null, empty or malformed input. targetClass needs a no-argument
     * constructor that newInstance can call. JSON keys with no matching annotated field are
     * skipped.
     */
    public static <T> T fromJson(String jsonString, Class<?> targetClass) {
        T targetObj = null;
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            // Only the class's own fields are read here; collectAnnotatedFields adds the inherited
            // ones into the same map, and because it runs second, an inherited field whose key
            // repeats one declared here replaces it.
            Field[] fields = targetClass.getDeclaredFields();
            HashMap<String, Field> serializedMap = new HashMap<>();
            for (Field field : fields) {
                // Expose2 alone is not enough: a field is mapped only when it also has a FieldKey,
                // whose value becomes the lookup key.
                if (field.isAnnotationPresent(Expose2.class)) {
                    if (field.isAnnotationPresent(FieldKey.class)) {
                        final String key = field.getAnnotation(FieldKey.class).value();
                        SdkLog.logDebugAll("serialized name: " + key);
                        serializedMap.put(key, field);
                    }
                }
            }

            collectAnnotatedFields(targetClass, serializedMap);

            // Fields whose keys are absent from the JSON keep whatever this constructor gave them.
            targetObj = (T) targetClass.newInstance();
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<?> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String eachKey = keyIter.next().toString();
                if (TextUtils.isEmpty(eachKey)) {
                    continue;
                }

                // Matching is an exact, case-sensitive HashMap lookup on the FieldKey value.
                if (!serializedMap.containsKey(eachKey)) {
                    continue;
                }

                Field field = serializedMap.get(eachKey);
                Class<?> type = field.getType();
                // Neither map-building pass makes fields accessible, so without this a private
                // field would make field.set throw IllegalAccessException.
                field.setAccessible(true);

                // The list path is chosen by the declared field type, not by the JSON value, so a
                // JSON object under a list key is turned away by optJSONArray below.
                if (type.isAssignableFrom(ArrayList.class)) {
                    Type genericType = field.getGenericType();
                    if (genericType == null) {
                        continue;
                    }

                    // A raw list type is not a ParameterizedType, so such a field gets no value
                    // and keeps its default. The first type argument must be a plain Class;
                    // anything else, such as a wildcard, fails the cast and the whole call returns
                    // null through the RuntimeException catch.
                    if (genericType instanceof ParameterizedType) {
                        ParameterizedType pt = (ParameterizedType) genericType;
                        Class genericClazz = (Class) pt.getActualTypeArguments()[0];
                        // add(Object) is looked up on the declared field type; a type without it
                        // raises NoSuchMethodException, which ends mapping through the catch
                        // below.
                        Method addMethod = type.getDeclaredMethod("add", Object.class);
                        // An ArrayList fits every type this branch takes, List and Collection too.
                        Object listDataHolder = new ArrayList<>();

                        // optJSONArray gives null both for a missing key and for a value that is
                        // not an array, so either case leaves the field untouched.
                        JSONArray jsonArray = jsonObject.optJSONArray(eachKey);
                        if (jsonArray == null) {
                            continue;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // String elements are added as they are, and empty strings are
                            // dropped. Boxed numbers and booleans take the element type, and
                            // JSON null is dropped. Any other element is parsed recursively
                            // from its text, and a null result is dropped.
                            if (genericClazz.isPrimitive() || genericClazz.getName().equals(String.class.getName())) {
                                // optString turns a non-string element into its text, so [5, "a",
                                // ""] for a List<String> yields ["5", "a"].
                                String extractedString = jsonArray.optString(i);
                                if (!TextUtils.isEmpty(extractedString)) {
                                    addMethod.invoke(listDataHolder, extractedString);
                                }
                            } else if (isSimpleType(genericClazz)) {
                                // For a List<Integer>, [1, 2.9, null] gives [1, 2]: 2.9 narrows
                                // through intValue and null is dropped.
                                Object element = toSimpleValue(jsonArray.opt(i), genericClazz);
                                if (element != null) {
                                    addMethod.invoke(listDataHolder, element);
                                }
                            } else {
                                // optString of an element that is a JSON object gives its text,
                                // which the recursive call parses into genericClazz.
                                Object eachFieldObj = fromJson(jsonArray.optString(i), genericClazz);
                                if (eachFieldObj == null) {
                                    continue;
                                }
                                addMethod.invoke(listDataHolder, eachFieldObj);
                            }
                        }

                        // A new list replaces whatever the constructor put in the field, even when
                        // every element was dropped and the list is empty.
                        field.set(targetObj, listDataHolder);
                    }
                } else {
                    try {
                        Object fieldObject;
                        // Primitive, boxed and String fields take the JSON value in the field's
                        // type. Any other type is read as a string and parsed recursively into
                        // that type.
                        if (isSimpleType(type)) {
                            // An int field receives 7 from 7.8 through intValue, while "7" stays a
                            // String, makes field.set throw IllegalArgumentException and is
                            // handled below.
                            fieldObject = toSimpleValue(jsonObject.get(eachKey), type);
                        } else {
                            // getString hands the nested object's text to the recursive call; text
                            // that is not a JSON object makes that call return null, which is then
                            // stored.
                            fieldObject = fromJson(jsonObject.getString(eachKey), type);
                        }
                        field.set(targetObj, fieldObject);
                    } catch (JSONException | IllegalArgumentException e) {
                        // A value that does not fit leaves a primitive field as it is and sets
                        // any other field to null; the remaining fields are still filled.
                        if (!type.isPrimitive()) {
                            field.set(targetObj, null);
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            // These reflection failures only log, so the method still returns targetObj: null when
            // construction failed, otherwise the object filled up to the failing field.
            SdkLog.logException(e);
        } catch (IllegalAccessException e) {
            SdkLog.logException(e);
        } catch (NoSuchMethodException e) {
            SdkLog.logException(e);
        } catch (InvocationTargetException e) {
            SdkLog.logException(e);
        } catch (JSONException | RuntimeException e) {
            // Malformed text, or a failure while mapping, gives null rather than a half-filled
            // object.
            SdkLog.logException(e);
            return null;
        }
        return targetObj;
    }

    /**
     * A JSON value in the form a field or list element of the given simple type takes: JSON null
     * gives null, a String target takes the value's text, and numbers take the target's own
     * number type. Anything else is returned as it is.
     */
    private static Object toSimpleValue(Object value, Class<?> type) {
        // JSONObject.NULL is the library's marker for JSON null; returning Java null lets list
        // callers drop it, while on a primitive field it makes field.set fail and the field keeps
        // its value.
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        } else if (type.isAssignableFrom(String.class)) {
            return value.toString();
        } else if (!(value instanceof Number)) {
            // Booleans and strings pass through unchanged, so a string aimed at a number or
            // Character field comes back as a String and field.set rejects it.
            return value;
        }
        Number number = (Number) value;
        // Narrowing follows Java's primitive conversions: 2.9 to int gives 2, and 300 to byte
        // gives 44.
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        // Reached for boolean and char targets, where a number is returned without conversion.
        return value;
    }

    /**
     * Returns null for a null model or when mapping fails. A simple value is rendered by string
     * concatenation, so 5 gives "5" and a String comes back as it is, without JSON quotes.
     */
    public static String toJson(Object model) {
        if (model == null) {
            return null;
        } else if (isSimpleType(model.getClass())) {
            return "" + model;
        } else {
            // True only when the runtime class is ArrayList itself; a subclass of ArrayList fails
            // this test and is mapped as an object through its annotated fields.
            if (model.getClass().isAssignableFrom(ArrayList.class)) {
                try {
                    return toJsonArray((ArrayList) model).toString();
                } catch (JSONException ex) {
                    SdkLog.logException(ex);
                } catch (IllegalAccessException ex) {
                    SdkLog.logException(ex);
                }

                return null;
            } else {
                try {
                    return toJsonObject(model).toString();
                } catch (JSONException ex) {
                    SdkLog.logException(ex);
                } catch (IllegalAccessException ex) {
                    SdkLog.logException(ex);
                }

                return null;
            }
        }
    }

    /**
     * Unlike collectAnnotatedFields, this walk starts at clazz itself and makes each field
     * accessible so toJsonObject can read private fields. Subclass fields go in first, so a
     * superclass field with the same key replaces them.
     */
    private static HashMap<String, Field> collectSerializedFields(final Class<?> clazz) {
        HashMap<String, Field> serializedMap = new HashMap<>();
        Class<?> superArg = clazz;
        while (superArg != Object.class) {
            final Field[] javaFields = superArg.getDeclaredFields();
            for (Field field : javaFields) {
                if (field.isAnnotationPresent(Expose2.class)) {
                    if (field.isAnnotationPresent(FieldKey.class)) {
                        final String key = field.getAnnotation(FieldKey.class).value();
                        field.setAccessible(true);
                        serializedMap.put(key, field);
                    }
                }
            }

            superArg = superArg.getSuperclass();
        }

        return serializedMap;
    }

    /**
     * Output order matches list order, and plain ArrayLists nested at any depth become nested
     * arrays.
     */
    private static JSONArray toJsonArray(ArrayList jsonBuilder) throws IllegalAccessException, JSONException {
        JSONArray fieldArray = new JSONArray();

        for (Object element : jsonBuilder) {
            if (isSimpleType(element.getClass())) {
                fieldArray.put(element);
            } else {
                if (element.getClass().isAssignableFrom(ArrayList.class)) {
                    fieldArray.put(toJsonArray((ArrayList) element));
                } else {
                    fieldArray.put(toJsonObject(element));
                }
            }
        }

        return fieldArray;
    }

    /**
     * Starts at the superclass, so sourceClz's own fields are not added; fromJson adds those
     * itself beforehand. Entries go into the caller's map, a higher superclass overrides a lower
     * one on the same key, and fields are not made accessible here.
     */
    public static void collectAnnotatedFields(final Class<?> sourceClz, HashMap<String, Field> serializedMap) {
        Class<?> superArg = sourceClz;
        while ((superArg = superArg.getSuperclass()) != Object.class) {
            final Field[] javaFields = superArg.getDeclaredFields();
            for (Field field : javaFields) {
                if (field.isAnnotationPresent(Expose2.class)) {
                    if (field.isAnnotationPresent(FieldKey.class)) {
                        final String key = field.getAnnotation(FieldKey.class).value();
                        SdkLog.logDebugAll("serialized name: " + key);
                        serializedMap.put(key, field);
                    }
                }
            }
        }
    }


    /**
     * Keys are added in HashMap iteration order, not declaration order.
     */
    private static JSONObject toJsonObject(Object jsonBuilder) throws IllegalAccessException, JSONException {
        JSONObject json = new JSONObject();

        HashMap<String, Field> serializedMap = collectSerializedFields(jsonBuilder.getClass());

        for (Map.Entry<String, Field> eachEntry : serializedMap.entrySet()) {
            String key = eachEntry.getKey();
            Field field = eachEntry.getValue();
            Object obj = null;
            if (field.getType().isAssignableFrom(ArrayList.class)) {
                // A null list leaves its key out.
                obj = field.get(jsonBuilder) == null ? null : toJsonArray((ArrayList) field.get(jsonBuilder));
            } else {
                // A null non-list field is written as an empty string, so its key is present with
                // "" rather than left out.
                if (field.get(jsonBuilder) == null) {
                    obj = "";
                } else if (isSimpleType(field.get(jsonBuilder).getClass())) {
                    obj = field.get(jsonBuilder);
                } else {
                    Object fieldValue = field.get(jsonBuilder);
                    // Nested values are mapped by their runtime class, so a subclass value writes
                    // its own annotated fields as well.
                    obj = toJsonObject(fieldValue);
                }
            }
            json.put(key, obj);
        }

        return json;
    }

    /**
     * String is matched through isAssignableFrom, which also accepts any type String can be
     * assigned to, such as CharSequence or Object.
     */
    private static boolean isSimpleType(Class<?> clazz) {
        return clazz.isPrimitive() || clazz.equals(Boolean.class) ||
            clazz.equals(Integer.class) || clazz.equals(Character.class) ||
            clazz.equals(Byte.class) || clazz.equals(Short.class) ||
            clazz.equals(Double.class) || clazz.equals(Long.class) ||
            clazz.equals(Float.class) || clazz.isAssignableFrom(String.class);
    }
}
