// Working replacement for Firebase Realtime Database's DataSnapshot: one node of the JSON tree;
// getValue fills a class with a no-arg constructor, field by field, from the node's keys.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                children.add(new DataSnapshot(object.opt(keys.next())));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            T result = valueType.getDeclaredConstructor().newInstance();
            JSONObject object = (JSONObject) value;
            for (Field field : valueType.getDeclaredFields()) {
                if (object.has(field.getName())) {
                    Object fieldValue = object.get(field.getName());
                    field.setAccessible(true);
                    field.set(result, field.getType() == String.class ? String.valueOf(fieldValue) : fieldValue);
                }
            }
            return result;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
