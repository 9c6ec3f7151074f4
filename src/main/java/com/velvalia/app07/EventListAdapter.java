/*
 * Shows ActivityEventList's eventList in a ListView, one row per EventItem. getView reuses a
 * recycled row through the ViewHolder kept in its tag. It writes the row position into the
 * checkbox tag so that the one shared CheckBoxClickListener knows which item to update. It then
 * draws the event text and the time, greys rows with a nonzero status, and shows either the
 * checkbox or the arrow depending on editMode. The adapter reads the activity's list directly, so
 * any change to that list shows only after notifyDataSetChanged.
 */
package com.velvalia.app07;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalia.squla.R;

public class EventListAdapter extends BaseAdapter {

    final ActivityEventList eventList;

    private LayoutInflater inflater;

    public EventListAdapter(ActivityEventList actEventList, Context context) {

        this.inflater = LayoutInflater.from(context);
        eventList = actEventList;
    }

    public int getCount() {
        return eventList.eventList.size();
    }

    public Object getItem(int position) {

        return eventList.eventList.get(position);

    }

    public long getItemId(int position) {

        // The position serves as the id, so an item's id changes when items before it are removed.
        return position;
    }

    /**
     * One listener instance is shared by every row's checkbox. It tells rows apart by the position
     * tag that getView sets.
     */
    private View.OnClickListener checkClickListener = new CheckBoxClickListener(this);


    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        EventItem item;
        item = (EventItem) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_list, null);
            holder = new ViewHolder(this);
            holder.eventText = (TextView) convertView.findViewById(R.id.event);
            holder.timeText  = (TextView) convertView.findViewById(R.id.time);
            holder.layout    = (FrameLayout) convertView.findViewById(R.id.eventLayout);
            holder.checkBox  = (CheckBox) convertView.findViewById(R.id.check_del);
            holder.arrow     = (ImageView) convertView.findViewById(R.id.img_arrow);

            holder.checkBox.setOnClickListener(checkClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is reset on every bind, because a recycled checkbox still carries the position
        // of the row it last showed.
        holder.checkBox.setTag(new Integer(position));
        // This restores the item's own checked state, which replaces whatever the recycled
        // checkbox last displayed.
        holder.checkBox.setChecked(item.checked);

        StringBuffer timeString = new StringBuffer();
        // device type 2 has several cameras, so show which one the event belongs to
        if(eventList.device != null &&
                eventList.device.getDeviceType() == 2)
        {
            timeString.append("camera ");
            // camIndex is zero-based, so camIndex 0 is shown as camera 1.
            timeString.append(item.camIndex + 1);
            timeString.append(", ");
        }
        timeString.append(ActivityEventList.formatTime(item.time));

        holder.eventText.setText(ActivityMain.getEventTypeText(eventList, item.eventType));
        holder.timeText.setText(timeString.toString());

        // Status 0 draws the event text in black; any other status draws it in opaque grey
        // (0xFF999999). Both use the normal typeface.
        if(item.status == 0)
        {
            holder.eventText.setTypeface(null, Typeface.NORMAL);
            holder.eventText.setTextColor(Color.BLACK);
        }
        else
        {
            holder.eventText.setTypeface(null, Typeface.NORMAL);
            holder.eventText.setTextColor(0xFF999999);
        }

        // While editMode is set, rows show the delete checkbox instead of the arrow.
        if(eventList.editMode)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position){
        // With an empty list, every position reports itself disabled instead of asking the base
        // adapter.
        if (eventList.eventList.size() == 0) {
            return false;
        }
        else{
            return super.isEnabled(position);
        }
    }

}
