package com.ralrazo.daemon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.daemon.DaemonManager;

/**
 * The periodic job that DaemonManager schedules: each run starts the daemon services that are not running.
 */
public class DaemonJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        DaemonManager.startDaemonServices(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
