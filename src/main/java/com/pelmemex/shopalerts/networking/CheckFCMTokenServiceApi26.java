/*
 * Job-scheduler variant of the token check: it runs FcmHelper.checkToken and, when the callback
 * fires, reports the job finished without asking for a reschedule.
 */
package com.pelmemex.shopalerts.networking;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.FcmHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;

@TargetApi(26)
public class CheckFCMTokenServiceApi26 extends JobService {

  @Override
  public boolean onStartJob(JobParameters params) {
    Log.i("CheckGCMTokenServiceApi26", "On Start Job");
    FcmHelper.checkToken(this, new FcmTokenCallback() {
      @Override
      public void onComplete() {
        jobFinished(params, false);
        Log.i("CheckGCMTokenServiceApi26", "jobFinished");
      }
    });
    // True keeps the job active after this returns, until jobFinished is called from the callback.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
