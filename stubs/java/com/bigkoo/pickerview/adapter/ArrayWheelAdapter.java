/*
 * Stand-in for com.bigkoo.pickerview.adapter.ArrayWheelAdapter of Bigkoo's Android-PickerView
 * library (not served by any Maven registry): the items of a WheelView.
 */
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> {

    private List<T> items;

    /**
     * @param items  the items, kept by reference
     * @param length the library's maximum item length; the wheel does not use it
     */
    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
