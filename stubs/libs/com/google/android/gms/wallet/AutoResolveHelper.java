// Stand-in for Google Play services wallet (com.google.android.gms.wallet, Google Pay), which is
// not served here. This host has no Google Pay: hands a finished wallet task's outcome to the activity's
// onActivityResult as the library does: RESULT_OK, or RESULT_ERROR with the failure's Status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {}

    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> completed) {
                Intent data = new Intent();
                int resultCode = Activity.RESULT_OK;
                if (!completed.isSuccessful()) {
                    Exception e = completed.getException();
                    Status status = e instanceof ApiException
                            ? new Status(((ApiException) e).getStatusCode(), ((ApiException) e).getStatusMessage())
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e));
                    data.putExtra(EXTRA_STATUS, status);
                    resultCode = RESULT_ERROR;
                }
                PendingIntent result = activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT);
                try {
                    if (result == null) {
                        throw new PendingIntent.CanceledException("no pending result");
                    }
                    result.send(resultCode);
                } catch (PendingIntent.CanceledException e) {
                    Log.w("AutoResolveHelper", "Cannot deliver the wallet result", e);
                }
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }
}
