// Stand-in for the Firebase Realtime Database snapshot (com.google.firebase.database.DataSnapshot):
// a node of the JSON read by DatabaseReference.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

public class DataSnapshot {

    /** The node, or null when it is absent. */
    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    /** The named child; absent when this node has no such child or is not an object. */
    public DataSnapshot child(String name) {
        // A name with slashes is one key here; Firebase walks it as a path.
        return new DataSnapshot(node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null);
    }

    /**
     * The node's value: a whole number as Long, another number as Double, text as String, true or
     * false as Boolean. Absent, null, object and list nodes give null (callers read leaves only).
     */
    public Object getValue() {
        // Objects and lists give null here; Firebase returns a Map or a List.
        if (node == null || !node.isJsonPrimitive())
            return null;
        JsonPrimitive value = node.getAsJsonPrimitive();
        if (value.isBoolean())
            return value.getAsBoolean();
        if (value.isString())
            return value.getAsString();
        BigDecimal number = value.getAsBigDecimal();
        try {
            return number.longValueExact();
        } catch (ArithmeticException e) {
            return number.doubleValue();
        }
    }
}
