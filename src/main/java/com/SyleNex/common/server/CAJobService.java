package com.SyleNex.common.server;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.chat.premium.CAChatPremiumMessageHandler;
import com.SyleNex.common.CALogUtility;

/**
 * Retries later, when the network is back, the premium chat's feedback that could not be sent.
 */
public class CAJobService extends JobService {

    private static final String TAG = "CAJobService";

    /**
     * The one id of this job: a new schedule replaces the pending one.
     */
    public static final int JOB_ID = 1008;

    /**
     * Schedules the retry to run once a network is connected.
     */
    public static void scheduleJob(Context context) {
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, CAJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(jobInfo);
        CALogUtility.d(TAG, "scheduleJob: " + result);
    }

    /**
     * Hands the stored feedback to CAChatPremiumMessageHandler to be sent; returns false, as the
     * job's own work is done.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent();
        intent.putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SEND_FEEDBACK);
        CAChatPremiumMessageHandler.enqueueWork(getApplicationContext(), intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
