package com.SyleNex.stickyPopup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The meaning-search-anywhere service that watches the clipboard.
 */
public class ClipBoardService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
