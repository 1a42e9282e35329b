/*
 * Wraps the app's default SharedPreferences with typed getters and setters, plus two list formats.
 * String lists are stored as one string joined by a fixed separator. Object lists store each
 * element as a Gson JSON string inside such a string list. Every write goes through apply(), so it
 * is committed asynchronously. Every setter throws NullPointerException on a null key.
 */
package com.calculator.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsStore {

    private String defaultValue = "";

    private SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public float getFloat(String key) {
        // A missing key reads as 0.
        return preferences.getFloat(key, 0);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public <T> ArrayList<T> getObjectList(String key, Class<T> classObject) {

        com.google.gson.Gson gson = new com.google.gson.Gson();

        ArrayList<String> tmp = getStringList(key);
        ArrayList<T> ans = new ArrayList<>();

        for (String item : tmp) {
            // Each element is parsed on its own with Gson into classObject, and a malformed
            // element throws.
            ans.add(gson.fromJson(item, classObject));
        }

        return ans;
    }

    public void putFloat(String key, float value) {
        checkKey(key);
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Refills the caller's list in place; a missing or empty value leaves it empty, because
     * splitting an empty string yields no elements.
     */
    public void loadStringList(String key, ArrayList<String> value) {
        value.clear();
        // Elements must not contain the separator, or they come back split into several elements.
        value.addAll(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "\u201a\u2017\u201a")));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public ArrayList<String> getStringList(String key) {
        // Wrapped in a new ArrayList so the result can grow, unlike the fixed-size Arrays.asList
        // view.
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "\u201a\u2017\u201a")));
    }

    public void putLong(String key, long value) {
        checkKey(key);
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        checkKey(key);
        checkValue(value);
        preferences.edit().putString(key, value).apply();
    }

    public void putStringList(String key, ArrayList<String> value) {
        checkKey(key);

        // An empty list is stored as an empty string, which reads back as an empty list.
        String[] myStringList = value.toArray(new String[value.size()]);
        preferences.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", myStringList)).apply();
    }

    public void putBoolean(String key, boolean value) {
        checkKey(key);
        preferences.edit().putBoolean(key, value).apply();
    }

    public void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Serializes each element with Gson and stores the result through putStringList, so
     * getObjectList with the matching class reads it back.
     */
    public <T> void putObjectList(String key, ArrayList<T> value) {
        checkKey(key);

        com.google.gson.Gson gson = new com.google.gson.Gson();

        ArrayList<String> tmp = new ArrayList<>();

        for (T item : value) {
            tmp.add(gson.toJson(item));
        }

        putStringList(key, tmp);
    }

    public void checkValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
