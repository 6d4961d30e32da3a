/*
 * Job-scheduler form of the geofence setup for API 26, without a wake lock or retry alarm. It
 * either starts geofences through GeofenceManager or registers stored ones. onStartJob returns
 * true because the work ends in a callback, and every callback calls jobFinished with false so the
 * job isn't rescheduled. onStopJob returns false, so a job the system stops isn't retried.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.GeofenceHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;

@TargetApi(26)
public class GeofenceServiceApi26 extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i("GeofenceServiceApi26", "On Start Job");

        GeofenceManager geofenceManager = new GeofenceManager(this);
        if (!GeofenceHelper.useStoredGeofences(this)) {
            geofenceManager.start(new GeofenceManager.GeofenceManagerListener() {

                @Override
                public void onSuccess() {
                    GeofenceServiceApi26.this.jobFinished(params, false);
                }

                @Override
                public void onFailure(Exception e) {
                    GeofenceServiceApi26.this.jobFinished(params, false);
                }
            });
        } else {
            GeofenceHelper.registerStoredGeofences(this, new GeofenceManager(this), new FcmTokenCallback() {
                @Override
                public void onComplete() {
                   GeofenceServiceApi26.this.jobFinished(params, false);
                }
            });
        }
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("GeofenceServiceApi26", "Job Id " + params.getJobId() + " was stopped");
        return false; // Answers the question: "Should this job be retried?"
    }
}
