// Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics), see
// GoogleAnalytics: it keeps each install broadcast handed to it, referrer or not, in received.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final List<Intent> received = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
