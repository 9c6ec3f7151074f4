package com.velvalia.app07;

import android.view.View;
import android.widget.CheckBox;

/**
 * Copies a checkbox click into the matching EventItem.
 */
class CheckBoxClickListener implements View.OnClickListener {
    final EventListAdapter adapter;

    CheckBoxClickListener(EventListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        int mPosition = ((Integer) v.getTag()).intValue();
        // The position comes from the tag set in getView. Unchecking any box clears allSelected;
        // checking one does not set it.
        if(mPosition >= 0)
        {
            CheckBox cb = (CheckBox) v;
            adapter.eventList.eventList.get(mPosition).checked = cb.isChecked();
            if(!cb.isChecked() ) {
                adapter.eventList.allSelected = false;
            }
        }
    }
}
