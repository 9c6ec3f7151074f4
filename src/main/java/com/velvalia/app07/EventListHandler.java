/*
 * Handles device replies for the event list screen on the handler's thread and ignores messages
 * from any other device. A query reply (what 11) is parsed into EventItem objects that are
 * appended to the activity's eventList. Removal replies (what 109) are counted until deleteCount
 * reaches deleteTotal, and then the list is rebuilt from keptItems. Codes 5002 to 5006 show an
 * offline toast and close the progress dialog. deleteCount, deleteTotal and keptItems are shared
 * with the activity: this class only increments deleteCount and reads the other two.
 */
package com.velvalia.app07;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.p2p.model.EventTime;
import com.p2p.model.RemoveEventResult;
import com.velvalia.squla.R;

class EventListHandler extends Handler {
    final ActivityEventList eventList;

    EventListHandler(ActivityEventList actEventList) {
        eventList = actEventList;
    }

    @Override
    public void handleMessage(Message msg) {
        P2PDevice camera;
        byte[] data = null;

        // Every message must carry a P2PDevice in msg.obj; a null obj throws before the device
        // check.
        camera = (P2PDevice) msg.obj;

        // only handle messages coming from the device this list belongs to
        if (camera.rowId == eventList.device.rowId) {
            Bundle b = msg.getData();
            if (b != null) {
                // data stays null when the bundle holds no byte array under the key "data". Cases
                // 11 and 109 check for null and length before they parse.
                data = b.getByteArray("data");
            }
            // Any message from this device drops the loading footer, whatever its type; search is
            // re-enabled only while editMode is not set.
            eventList.eventListView.removeFooterView(eventList.loadingFooter);
            if (!eventList.editMode) {
                eventList.searchButton.setEnabled(true);
            }

            switch (msg.what) {
                case 11: // event list response: 12 byte header, then 12 bytes per event
                    if (data != null && data.length >= 12) {
                        // The header is read as follows: the camera index as an int at offset 0,
                        // the event count at byte 10, and a UTC flag at byte 11. Every item in
                        // this reply gets the same camera index.
                        int nCam = ByteUtils.readInt(data, 0);
                        // The count is a signed byte, so a raw value above 127 is negative and the
                        // loop below is skipped.
                        byte eventCount = data[10];
                        boolean bUTCTime = (data[11] & 0x0FF) == 1;

                        System.out.println(" Handler(), num=" + eventCount + ", bUTCTime=" + bUTCTime);
                        if (eventCount > 0)
                        {
                            // Record i starts at 12 + 12*i. The bound stops before any record
                            // whose first 10 bytes would run past the buffer, so a short buffer
                            // yields fewer items than eventCount. For example, i = 2 starts at
                            // byte 36 and needs data.length of at least 46.
                            for(int i=0; i<eventCount && 12 + 12*i + 10 <= data.length; i++)
                            {
                                byte[] str8EventTime = new byte[8];
                                System.arraycopy(data, 12 + 12*i, str8EventTime, 0, 8);
                                EventTime pStartTime = new EventTime(str8EventTime);
                                // The decoded month is reduced by one before toMillis converts the
                                // time, treating the time as UTC when the header flag is 1.
                                pStartTime.month -= 1;
                                // Bytes 8 and 9 of each record are read as signed values for the
                                // event type and the status.
                                int nEvent = data[12 + 12*i + 8];
                                int nStatus = data[12 + 12*i + 9];
                                System.out.println(" cam:" + nCam + ", event:" + nEvent + ", status: " + nStatus + " -> " + pStartTime.year
                                        + "/" + pStartTime.month + "/" + pStartTime.day + " " + pStartTime.hour + ":" + pStartTime.minute + ":" + pStartTime.second + ") ");

                                EventItem item = new EventItem(eventList, nCam, nEvent, pStartTime.toMillis(bUTCTime), nStatus);
                                eventList.eventList.add(item);
                            }
                            // New items are added to whatever eventList already holds, and the
                            // adapter is refreshed once after the loop.
                            eventList.adapter.notifyDataSetChanged();
                        }
                        // The toast appears whenever the whole list is empty after parsing,
                        // including when the reply reports zero events.
                        if(eventList.eventList.size() == 0)
                        {
                            Toast.makeText(eventList,
                                    eventList.getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case 107:
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
                    break;

                case 109:
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 1");
                    eventList.deleteCount++;
                    // Each removal response adds one; once the count reaches a positive
                    // deleteTotal, the list is replaced by keptItems, or emptied when keptItems
                    // is null.
                    if(eventList.deleteCount >= eventList.deleteTotal && eventList.deleteTotal > 0)
                    {
                        // The list is rebuilt only once, when the last expected removal reply
                        // arrives. Earlier replies only raise deleteCount.
                        eventList.eventList.clear();
                        if(eventList.keptItems != null)
                        {
                            eventList.eventList.addAll(eventList.keptItems);
                        }
                        System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + eventList.eventList.size());
                        eventList.adapter.notifyDataSetChanged();

                        if (eventList.progressDialog != null) {
                            eventList.dismissProgressDialog();
                        }
                    }

                    // The removal result is parsed only for logging and does not change the list.
                    if (data != null && data.length >= 16)
                    {
                        RemoveEventResult pResult = new RemoveEventResult();
                        pResult.parse(data, 0);
                        System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 2, result=" + pResult.getResult() +
                                ",files="+ pResult.getFiles() + ",dirs=" + pResult.getDirs());
                    }
                    break;

                // connection problems: the device is treated as offline
                case 5002:
                case 5003:
                case 5004:
                case 5005:
                case 5006:

                    // Besides the offline toast, this also closes the progress dialog, so the
                    // screen is not left waiting on a reply.
                    Toast.makeText(eventList,
                            eventList.getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
                    eventList.dismissProgressDialog();
                    break;
            }
        }
    }
}
