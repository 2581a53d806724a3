/*
 * fromJson builds a map from SerializedName key to field, then writes each JSON key that matches
 * with the value readValue produces. readValue calls fromJson for nested objects and list
 * elements, parsing each from its own text. A field whose value cannot be read or set is logged
 * and keeps the value the new instance gave it.
 */
package util;

import android.text.TextUtils;

import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON text into a class by reflection: only fields carrying both Expose and SerializedName
 * (superclass fields too) are filled, under the SerializedName key. Nested objects are parsed
 * recursively, ArrayList fields element by element. Empty or non-JSON text gives null.
 */
public final class JsonParser {
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<?> targetClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject;
        Object target;
        try {
            jsonObject = new JSONObject(json);
            // The target class needs an accessible no-argument constructor. Without one,
            // newInstance throws and the result is null.
            target = targetClass.newInstance();
        } catch (Exception e) {
            Lgs.e("fromJson fail", targetClass, e);
            return null;
        }

        HashMap<String, Field> fields = new HashMap<>();
        for (Class<?> c = targetClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    String key = field.getAnnotation(SerializedName.class).value();
                    // Subclass fields are seen first, so a subclass field keeps a key that a
                    // superclass field also declares.
                    if (!fields.containsKey(key)) {
                        fields.put(key, field);
                    }
                }
            }
        }

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field field = fields.get(key);
            if (field == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, readValue(jsonObject, key, field));
            } catch (Exception e) {
                // a value of the wrong type leaves the field as it was
                Lgs.e("fromJson skip", key, e);
            }
        }
        return (T) target;
    }

    private static Object readValue(JSONObject jsonObject, String key, Field field) throws JSONException {
        Class<?> type = field.getType();
        if (jsonObject.isNull(key)) {
            // A JSON null gives null for object fields. For a primitive field it returns
            // JSONObject.NULL, which field.set rejects, so the field keeps its default.
            return type.isPrimitive() ? jsonObject.get(key) : null;
        }
        if (type.isAssignableFrom(ArrayList.class)) {
            Type generic = field.getGenericType();
            Class<?> element = generic instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            JSONArray array = jsonObject.getJSONArray(key);
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements that come out null or empty are dropped, so a three-element list with
                // one unparseable object yields two items.
                Object item = element == String.class ? array.optString(i) : fromJson(array.optString(i), element);
                if (item != null && !"".equals(item)) {
                    list.add(item);
                }
            }
            return list;
        }
        if (type.isPrimitive() || type == String.class) {
            // Takes the raw JSON value. One whose boxed type cannot be converted, such as text for
            // an int field, fails in field.set and is skipped.
            return jsonObject.get(key);
        }
        // Any other field type is treated as a nested object and parsed from the value's text.
        return fromJson(jsonObject.getString(key), type);
    }
}
