/*
 * Holds an ordered list of icon, title and value entries for a menu. addItem resolves the title
 * text at once and appends the entry. createAdapter exposes the same list to a ListView, with row
 * position equal to the insertion index. Both getItem methods return the value at an index, which
 * lets a click position be mapped back to its value.
 */
package com.app.core.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.core.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu rows of an icon and a title, each carrying a value; row i shows the i-th item added.
 */
public class MenuAdapter<T> {

    private static class Entry<T> {
        int icon;
        CharSequence title;
        T value;
    }

    private final Context context;
    private final List<Entry<T>> entries = new ArrayList<Entry<T>>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void addItem(int icon, int title, T value) {
        Entry<T> entry = new Entry<T>();
        entry.icon = icon;
        // The title is resolved with the constructor's context when the item is added, not with
        // the context later given to createAdapter.
        entry.title = context.getText(title);
        entry.value = value;
        entries.add(entry);
    }

    public T getItem(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException from the list.
        return entries.get(index).value;
    }

    /**
     * The returned adapter reads the entries list directly rather than a copy. This context is
     * used only to inflate rows.
     */
    public ListAdapter createAdapter(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public Object getItem(int position) {
                return entries.get(position).value;
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions, so a row's id shifts if the list changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and both the icon and the title are set every time, so
                // a reused row never keeps the previous entry's content.
                View row = convertView != null ? convertView
                        : inflater.inflate(R.layout.menu__item, parent, false);
                Entry<T> entry = entries.get(position);
                ((ImageView) row.findViewById(R.id.menu_icon)).setImageResource(entry.icon);
                ((TextView) row.findViewById(R.id.menu_title)).setText(entry.title);
                return row;
            }
        };
    }
}
