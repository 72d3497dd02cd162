/*
 * Fetches the server's video list into the videos table as queued background work, handing the
 * server action, the table and VideoList's sync action to the shared content-sync base class.
 */
package com.SyleNex.practice.videos;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.server.CAContentSyncService;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.database.DatabaseInterface;

/**
 * Fetches the video list from the server into the videos table, for VideoList.
 */
public class VideoDownloadService extends CAContentSyncService {

    private static final int JOB_ID = 1103;

    public VideoDownloadService() {
        super(CAServerInterface.PHP_ACTION_GET_VIDEOS, DatabaseInterface.VIDEOS_TABLE, VideoList.SYNC_VIDEO_ACTION);
    }

    /**
     * Queues work for this service, always under JOB_ID.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VideoDownloadService.class, JOB_ID, work);
    }
}
