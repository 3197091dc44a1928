/*
 * Builds a row of buttons, one for each BottomBarItem, inflated from a caller-supplied layout
 * resource. Each button's view id is its index in the item list, and setProjectedItem,
 * setHighlightedItem and getItem all use that index to find the matching button and item. A click
 * goes through onClick to setHighlightedItem, which first passes the button and the item's color
 * to the listener and then updates the selected state of every button and the highlighted flag of
 * every item. setItems must be called before any of the index-based methods, because they read the
 * list it stores.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

public class QBBottomBars extends LinearLayout implements View.OnClickListener {
    private BottomBarSelectionListener listener;
    /**
     * -1 until setHighlightedItem runs. Nothing resets it when setItems replaces the list.
     */
    private int highlightedItemId = -1;
    private int projectedItemId = -1;
    /**
     * Layout resource that addItemViews inflates once per item. It stays -1 until setItems runs.
     */
    private int itemLayoutRes = -1;

    /**
     * An item's position in this list is also its button's view id and its stored position.
     */
    private List<BottomBarItem> items;

    public QBBottomBars(Context context) {
        super(context);
    }

    public QBBottomBars(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both fields are stored before the views are rebuilt, because addItemViews reads them. Any
     * existing buttons are removed first, so calling this again replaces the bar.
     */
    public void setItems(List<BottomBarItem> items, int itemLayoutRes) {
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        clearItems();
        addItemViews();
    }

    public void setBottomBarSelectionListener(BottomBarSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing happens while items is null. An id that matches no index passes false for every
     * button.
     */
    public void setProjectedItem(int id) {
        if (items != null) {
            int count = items.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (id == i) {
                        Button button = (Button) findViewById(i);
                        updateButtonMargins(button, true);
                    } else {
                        Button button = (Button) findViewById(i);
                        updateButtonMargins(button, false);
                    }
                }
            }
            projectedItemId = id;
        }
    }

    /**
     * The button is null when no child has the given id. All buttons share one LayoutParams
     * object, so margins set here apply to every button.
     */
    private void updateButtonMargins(Button button, boolean isActive) {
        if (button != null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
            if (isActive) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
    }

    /**
     * When a listener is set, id must be a valid index, because getItem calls List.get with it.
     * The listener runs before updateSelection, so during the callback the buttons and items still
     * show the previous selection.
     */
    public void setHighlightedItem(int id) {
        highlightedItemId = id;
        if (listener != null) {
            Button button = (Button) findViewById(id);
            int color = getItem(id).color;
            listener.onItemSelected(button, color);
        }
        updateSelection(id);
    }

    /**
     * Exactly one button and item end up selected when id is in range. An out-of-range id clears
     * all of them.
     */
    private void updateSelection(int id) {
        if (items != null) {
            int count = items.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (id == i) {
                        ((Button) findViewById(i)).setSelected(true);
                        items.get(i).setHighlighted(true);
                    } else {
                        ((Button) findViewById(i)).setSelected(false);
                        items.get(i).setHighlighted(false);
                    }
                }
            }
        }
    }

    public int getHighlightedItemId() {
        return highlightedItemId;
    }

    public BottomBarItem getItem(int id) {
        return items.get(id);
    }

    private void clearItems() {
        removeAllViews();
    }

    /**
     * Passing a null parent to inflate means the root's XML layout params are not applied. The
     * shared weighted params set below replace them, so the buttons split the bar equally.
     */
    private void addItemViews() {
        if (items != null) {
            int count = items.size();
            if (count > 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1F);
                for (int i = 0; i < count; i++) {
                    final Button button = (Button) inflater.inflate(itemLayoutRes, null, false);
                    // The position, view id and list index are kept equal here, and the lookups by
                    // id rely on this.
                    items.get(i).setPosition(i);
                    button.setText(items.get(i).getTitle());
                    button.setId(i);
                    button.setLayoutParams(lparams);
                    button.setBackgroundResource(items.get(i).getBackgroundRes());
                    button.setOnClickListener(this);
                    addView(button);
                }
            }
        }
    }

    /**
     * Without a listener a click does nothing, and the selection stays as it was.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // setHighlightedItem tells the listener.
            setHighlightedItem(v.getId());
        }
    }

    public interface BottomBarSelectionListener {
        /**
         * Receives the clicked button and the color of its item.
         */
        void onItemSelected(Button button, int color);
    }

    /**
     * Model class for the items of QBBottomBars.
     */
    public static class BottomBarItem {

        /**
         * addItemViews sets position, and updateSelection sets highlighted. title and
         * backgroundRes style the button, and color goes to the listener. QBBottomBars never reads
         * id, textColor or active.
         */
        private int id, position, color, textColor, backgroundRes;
        private boolean active, highlighted;
        private String title;

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
