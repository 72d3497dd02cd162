/*
 * Queues the audio sync as work for the shared content sync service, handing it the get-audios
 * action, the audios table and AudioList's sync action.
 */
package com.SyleNex.practice.audios;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.server.CAContentSyncService;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.database.entity.Audios;

/**
 * Fetches the audio list from the server into the audios table, for AudioList.
 */
public class AudioDownloadService extends CAContentSyncService {

    /**
     * Fixed id for this service's queued work; it differs from the article sync's 1101, so the two
     * jobs stay apart.
     */
    private static final int JOB_ID = 1102;

    public AudioDownloadService() {
        super(CAServerInterface.PHP_ACTION_GET_AUDIOS, Audios.TABLE_NAME, AudioList.SYNC_AUDIO_ACTION);
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AudioDownloadService.class, JOB_ID, work);
    }
}
