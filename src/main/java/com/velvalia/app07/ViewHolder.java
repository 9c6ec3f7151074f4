/*
 * Caches one list row's views so that EventListAdapter.getView can rebind a recycled row without
 * calling findViewById again.
 */
package com.velvalia.app07;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    final EventListAdapter adapter;

    ViewHolder(EventListAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView eventText;
    public TextView timeText;
    public FrameLayout layout;
    public CheckBox checkBox;
    public ImageView arrow;
}
