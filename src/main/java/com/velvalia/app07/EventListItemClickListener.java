/*
 * Opens the live view screen for the tapped event, passing the device index, the camera index and
 * the event's time as PlaybackTime.
 */
package com.velvalia.app07;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class EventListItemClickListener implements AdapterView.OnItemClickListener {
  final ActivityEventList activity;

  EventListItemClickListener(ActivityEventList activity) {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    System.out.println("listViewOnItemClickListener");
    // Taps at or past the end of the event list are ignored, and so is any tap on an empty list.
    if ((activity.eventList.size() == 0) || (activity.eventList.size() <= position)) {
      return;
    }

    EventItem eventItem = activity.eventList.get(position);

    Intent it = new Intent();
    it.putExtra("index", activity.devIndex);
    // Type 2 is sent together with the event time below; the device list's live view button sets
    // type 1 instead.
    it.putExtra("LiveViewType", 2);
    it.putExtra("CamIndex", activity.cameraIndex);
    it.putExtra("PlaybackTime", eventItem.time);
    it.setClass(activity, ActivityLiveView.class);
    activity.startActivity(it);
  }
}
