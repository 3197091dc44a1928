/*
 * A Serializable pair of a text value and a checked flag. The no-argument constructor leaves the
 * text null and the flag false until the setters fill them.
 */
package com.vallenix.deekshapal.models;

import java.io.Serializable;

public class Item implements Serializable {
    String currentItem;
    boolean isChecked;

    public Item(){}

    public Item(String currentItem, boolean isChecked) {
        this.currentItem = currentItem;
        this.isChecked = isChecked;
    }

    public String getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(String currentItem) {
        this.currentItem = currentItem;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
