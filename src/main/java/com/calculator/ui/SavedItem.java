/*
 * Pairs a title with a list of expression strings under a key, and orders items by key ignoring
 * case, so sorting a list of them sorts by key.
 */
package com.calculator.ui;

import java.util.ArrayList;

public class SavedItem implements Comparable {
    private String title, key;
    private ArrayList<String> expressions;

    SavedItem(String title, ArrayList<String> expressions, String key) {
        this.title = title;
        this.expressions = expressions;
        this.key = key;
    }

    public int compareByKey(SavedItem o) {
        return key.compareToIgnoreCase(o.key);
    }

    String getTitle() {
        return title;
    }

    /**
     * Changing the key changes where the item sorts, so an already sorted list must be sorted
     * again.
     */
    void setKey(String key) {
        this.key = key;
    }

    void setExpressions(ArrayList<String> expressions) {
        this.expressions = expressions;
    }

    ArrayList<String> getExpressions() {
        return expressions;
    }

    String getKey() {
        return key;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a SavedItem throws ClassCastException, and a null key on either
        // side throws NullPointerException.
        return compareByKey((SavedItem) o);
    }
}
