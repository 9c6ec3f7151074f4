/*
 * Holds one row of the event list: camera index, event type, time and status, plus a checked flag
 * that the delete checkbox sets. Each item starts unchecked.
 */
package com.velvalia.app07;

public class EventItem {

    final ActivityEventList eventList;

    int camIndex = 0;
    int eventType = 0;
    long time = 0;
    int status = 0;
    boolean checked = false;

    public EventItem(ActivityEventList actEventList,
                     int nCam, int nEvent, long lTime, int nStatus) {
        eventList = actEventList;
        this.camIndex = nCam;
        this.eventType = nEvent;
        this.time = lTime;
        this.status = nStatus;
        checked = false;
    }
}
