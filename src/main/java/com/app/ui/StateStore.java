package com.app.ui;

import java.util.ArrayList;

// use this class to store state
// so it doesn't get recreated when activity is recreated

public class StateStore {

    public class Item{
        private String key;
        private Object value;

        public String getKey() {
            return key;
        }

        public Item setKey(String key) {
            this.key = key;
            return this;
        }

        public Object getValue() {
            return value;
        }

        public Item setValue(Object value) {
            this.value = value;
            return this;
        }
    }

    ArrayList<Item> entries = new ArrayList<Item>();

    /**
     * A second put with the same key replaces the value stored before.
     */
    public void put(String key, Object value) {
        int index = indexOf(key);
        if (index > -1) {
            entries.get(index).setValue(value);
        } else {
            entries.add(new StateStore.Item().setKey(key).setValue(value));
        }
    }

    /**
     * Returns the Item, not its value, or null when the key is absent.
     */
    public Item get(String key) {
        int index = indexOf(key);
        return (index > -1) ? entries.get(index) :null;
    }

    private int indexOf(String key){
        for (int i = 0; i < entries.size(); i++) {
            // An entry stored with a null key throws NullPointerException here.
            if (entries.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

}
