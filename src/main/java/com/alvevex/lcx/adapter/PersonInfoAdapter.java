/*
 * Adapts the titles list to a ListView one row per entry; the list reference is held as given, and
 * each row's id is its position.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvevex.lcx.R;

import java.util.ArrayList;

/**
 * One text row per entry title (ShowPersonInfoActivity's list of sections).
 */
public class PersonInfoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> titles;

    public PersonInfoAdapter(Context context, ArrayList<String> titles) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casts the row itself, so the layout's root view has to be the TextView; a recycled row
        // only gets new text.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.person_info_item, parent, false));
        row.setText(titles.get(position));
        return row;
    }
}
