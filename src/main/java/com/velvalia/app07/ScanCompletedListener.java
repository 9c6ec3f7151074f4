/*
 * Receives the media scanner's callback once a saved snapshot has been scanned, and only logs the
 * scanned path and the content URI it was given.
 */
package com.velvalia.app07;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final SnapshotClickListener snapshotListener;

    ScanCompletedListener(SnapshotClickListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    public void onScanCompleted(String path, Uri uri) {
        System.out.println("ExternalStorage Scanned" + path + "\nuri=" + uri);
    }
}
