/*
 * Applies the choice made in the time-range dialog when its positive button is pressed. The
 * pending selectedIndex becomes offsetIndex, filterView shows the range from that many hours ago
 * to now, and a new event query runs over that span for the current camera. Any other button
 * leaves the filter and the list unchanged.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.TimeZone;

class FilterDialogListener implements DialogInterface.OnClickListener {
    final ActivityEventList eventList;

    FilterDialogListener(ActivityEventList actEventList) {
        eventList = actEventList;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            eventList.offsetIndex = eventList.selectedIndex;
            System.out.println("m_nFilter=" + eventList.offsetIndex);

            // Cases 0 to 5 label ranges of 1, 6, 12, 24, 168 and 720 hours back. Any other index
            // leaves the label unchanged but still runs the query.
            switch (eventList.offsetIndex) {
                case 0:
                    eventList.filterView.setText(ActivityEventList.formatHoursAgo(-1)
                            + "~" + ActivityEventList.formatHoursAgo(0));
                    break;
                case 1:
                    eventList.filterView.setText(ActivityEventList.formatHoursAgo(-6)
                            + "~" + ActivityEventList.formatHoursAgo(0));
                    break;
                case 2:
                    eventList.filterView.setText(ActivityEventList.formatHoursAgo(-12)
                            + "~" + ActivityEventList.formatHoursAgo(0));
                    break;
                case 3:
                    eventList.filterView.setText(ActivityEventList.formatHoursAgo(-24)
                            + "~" + ActivityEventList.formatHoursAgo(0));
                    break;
                case 4:
                    eventList.filterView.setText(ActivityEventList.formatHoursAgo(-168)
                            + "~" + ActivityEventList.formatHoursAgo(0));
                    break;
                case 5:
                    eventList.filterView.setText(ActivityEventList.formatHoursAgo(-720)
                            + "~" + ActivityEventList.formatHoursAgo(0));
                    break;

                default:
                    break;
            }

            Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            // Both calendars start at the current GMT time, and only c1 is moved back. If
            // timeOffsetHours[offsetIndex] is -24, the query covers the last 24 hours. An offset
            // of 0 gives a span that starts and ends at now.
            if (eventList.timeOffsetHours[eventList.offsetIndex] != 0)
                c1.add(Calendar.HOUR, eventList.timeOffsetHours[eventList.offsetIndex]);

            eventList.queryEvents(c1.getTimeInMillis(), c2.getTimeInMillis(), 0, eventList.cameraIndex);
        }
    }
}
