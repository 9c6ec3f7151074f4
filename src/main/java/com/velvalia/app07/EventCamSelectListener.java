package com.velvalia.app07;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reloads events when the camera spinner selection changes.
 */
class EventCamSelectListener implements AdapterView.OnItemSelectedListener {
    final ActivityEventList eventList;

    EventCamSelectListener(ActivityEventList actEventList) {
        eventList = actEventList;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first callback only sets spinnerArmed; later ones query from timeOffsetHours[offsetIndex]
        // hours from now up to now, in GMT. An offset of -6 covers the last six hours.
        if(eventList.spinnerArmed) {
            eventList.cameraIndex = position;
            System.out.println("m_camIndex=" + eventList.cameraIndex);

            Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            c1.add(Calendar.HOUR, eventList.timeOffsetHours[eventList.offsetIndex]);

            eventList.queryEvents(c1.getTimeInMillis(), c2.getTimeInMillis(), 0, eventList.cameraIndex);
        }
        if(!eventList.spinnerArmed)
            eventList.spinnerArmed = true;
        System.out.println("onItemSelected(..),m_camIndex=" + eventList.cameraIndex);
    }

    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
