/*
 * Runs each scheduled job by handing its extras to TransitionHelper.processJobScheduler inside
 * onStartJob, then reports the job finished at once.
 */
package com.qualadex.android;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the transition message jobs that {@link TransitionHelper} schedules.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("job: %d", params.getJobId());
        TransitionHelper.processJobScheduler(this, params.getExtras());
        // Returning false tells the system the job is done, so the helper's work must finish
        // before this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
