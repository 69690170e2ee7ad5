/*
 * Final screen after a successful order. Back presses are ignored, and the share button clears the
 * app's notifications before opening ShareYourLoveActivity.
 */
package com.sytaren.printstudio.Activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytaren.printstudio.R;

public class SuccessActivity extends BaseActivity {

    //region LifeCycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);


    }

    @Override
    public void onBackPressed() {
        // Disable back button on success screen
    }
    //endregion

    //region UI Interaction
    public void showYourLoveButtonPressed(View view) {
        // cancelAll removes every notification this app has posted, not only those about this
        // order.
        NotificationManager notificationManager = ((NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE));
        notificationManager.cancelAll();
        Intent intent = new Intent(this, ShareYourLoveActivity.class);
        startActivity(intent);
    }
    //endregion
}
