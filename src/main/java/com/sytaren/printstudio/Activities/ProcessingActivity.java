/*
 * Shows progress while an order is processed. onCreate reads the cart's total photo count, shows
 * "0/total" and asks the app object to start processing with the first-time code. The processing
 * side reports back through printUploaded, orderSucceeded and orderFailedWithError, which update
 * the counter, open the success screen or show an alert. Network and unknown errors reveal a retry
 * button that restarts processing with the network-error code. Card errors open CardActivity, and
 * a RESULT_OK return restarts processing with the card-error code.
 */
package com.sytaren.printstudio.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytaren.printstudio.R;
import com.sytaren.printstudio.Services.ProcessOrderService.ProcessOrderError;
import com.sytaren.printstudio.Services.ProcessOrderService.StartServiceCode;
import com.sytaren.printstudio.ShoppingCart.Print;
import com.sytaren.printstudio.ShoppingCart.ShoppingCart;

public class ProcessingActivity extends BaseActivity {

    private static final String TAG = "ProcessingActivity";
    /**
     * onActivityResult resumes processing only for results that carry this request code.
     */
    private static final int REQUEST_CODE_CARD_ACTIVITY = 2;
    /* UI */
    private TextView countTextView;
    private Button retryOrderButton;
    private ProgressBar progressSpinner;
    /* State */
    private int processedCount = 0;
    /* Misc */
    private ShoppingCart shoppingCart;

    //region LifeCycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing);

        Log.d(TAG, "onCreate");
        shoppingCart = getApp().getShoppingCart();
        countTextView = findViewById(R.id.countTextView);
        retryOrderButton = findViewById(R.id.retryOrderButton);
        progressSpinner = findViewById(R.id.progressSpinner);

        // Both start hidden. startProcessingOrderWithCode shows the spinner, and the retry button
        // appears only after a network or unknown error.
        retryOrderButton.setVisibility(View.INVISIBLE);
        progressSpinner.setVisibility(View.INVISIBLE);

        // The total includes covers as well as selected photos, and printUploaded divides the
        // count by the same figure.
        int totalPhotosToUpload = shoppingCart.getNumSelectedPhotosIncludingCovers();
        countTextView.setText("0/" + totalPhotosToUpload);

        // Processing starts as soon as the screen is created; there is no user action in between.
        startProcessingOrderWithCode(StartServiceCode.START_SERVICE_FIRST_TIME);
    }

    /**
     * Back presses are swallowed while this screen is up, so the user stays here until success or
     * an error dialog moves them on.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Each call adds the print's quantity rather than one, so every copy counts. For example,
     * prints of quantity 2 and then 3 bring the label to "5/total".
     */
    public void printUploaded(Print justUploadedPrint) {
        processedCount += justUploadedPrint.getQuantity();
        // The total is read again on every call instead of being cached from onCreate.
        int totalPhotosToUpload = shoppingCart.getNumSelectedPhotosIncludingCovers();
        countTextView.setText(processedCount + "/" + totalPhotosToUpload);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed CardActivity leaves the screen as the card error left it: the
        // spinner is hidden and no retry button is shown.
        if (resultCode != RESULT_OK) {
            Log.d(TAG, "onActivityResult, resultCode not RESULT_OK: " + resultCode);
            return;
        }

        Log.d(TAG, "onActivityResult");

        if (requestCode == REQUEST_CODE_CARD_ACTIVITY) {
            Log.d(TAG, "CONTINUE SERVICE!");
            startProcessingOrderWithCode(StartServiceCode.START_SERVICE_AFTER_CARD_ERROR);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Global objects are cleared before the success screen starts.
     */
    public void orderSucceeded() {
        getApp().clearGlobalObjects();

        Intent successIntent = new Intent(this, SuccessActivity.class);
        startActivity(successIntent);
    }

    /**
     * The retry button stays hidden while a run is in progress and reappears only if that run
     * fails with a network or unknown error.
     */
    private void startProcessingOrderWithCode(StartServiceCode startServiceCode) {
        retryOrderButton.setVisibility(View.INVISIBLE);
        progressSpinner.setVisibility(View.VISIBLE);

        getApp().startProcessingOrder(ProcessingActivity.this, startServiceCode);
    }

    public void orderFailedWithError(ProcessOrderError processOrderError) {
        // The spinner is hidden for every error before the matching alert is chosen.
        progressSpinner.setVisibility(View.INVISIBLE);

        Log.d(TAG, "orderFailedWithError: " + processOrderError);
        switch (processOrderError) {
            case PROCESS_ORDER_NETWORK_ERROR_GETTING_ORDER_ID:
                displayNetworkErrorAlert();
                break;
            case PROCESS_ORDER_UNKNOWN_ERROR_GETTING_ORDER_ID:
                displayUnknownErrorAlert();
                break;
            case PROCESS_ORDER_NETWORK_ERROR_UPLOADING_PHOTOS:
                displayNetworkErrorAlert();
                break;
            case PROCESS_ORDER_CREATING_BITMAP_ERROR_UPLOADING_PHOTOS:
                // No retry is offered for an image error. The dialog's listener restarts
                // HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
                // existing Home instance, including this one. It then opens ShoppingCartActivity
                // on top, so the user lands on the cart with Home beneath it.
                displayErrorAlert("Image Error","One of your Images failed to format properly!\n\nPlease review your photos and try again.\n\nYour card has not been charged."
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(ProcessingActivity.this.getApplicationContext(), HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ProcessingActivity.this.startActivity(intent);

                                Intent nextIntent = new Intent(ProcessingActivity.this, ShoppingCartActivity.class);
                                ProcessingActivity.this.startActivity(nextIntent);
                            }
                        });
                break;
            case PROCESS_ORDER_NETWORK_ERROR_COMPLETING_ORDER:
                displayNetworkErrorAlert();
                break;
            case PROCESS_ORDER_UNKNOWN_ERROR_COMPLETING_ORDER:
                displayUnknownErrorAlert();
                break;
            case PROCESS_ORDER_CARD_ERROR_INCORRECT_NUMBER:
                displayCardErrorWithMessage("The credit card number was invalid. Please try again.");
                break;
            case PROCESS_ORDER_CARD_ERROR_INCORRECT_CVC:
                displayCardErrorWithMessage("The credit card CVV was invalid. Please try again.");
                break;
            case PROCESS_ORDER_CARD_ERROR_DECLINED:
                displayCardErrorWithMessage("The credit card was declined. Please try again.");
                break;
            // Any error not listed above is treated as unknown, which also shows the retry button.
            default:
                displayUnknownErrorAlert();
        }
    }

    //region private methods
    private void displayNetworkErrorAlert() {
        // The alert has no click listener, so the retry button shown next is the only way to
        // resume.
        displayErrorAlert(
                "Connection Error",
                "Connecting to the server failed. Try checking your internet connection and trying again.",
                null);
        retryOrderButton.setVisibility(View.VISIBLE);
    }

    private void displayUnknownErrorAlert() {
        displayErrorAlert(
                "Unknown Error",
                "There was an unknown error! Sorry about that. It may be your internet though. Please check your internet connection and try again.",
                null
        );
        retryOrderButton.setVisibility(View.VISIBLE);
    }

    /**
     * Card errors never show the retry button. Dismissing the dialog opens CardActivity for a
     * result, which onActivityResult matches through REQUEST_CODE_CARD_ACTIVITY.
     */
    private void displayCardErrorWithMessage(String message) {
        displayErrorAlert(
                "Credit Card Error",
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // send user to entering card details activity
                        Intent intent = new Intent(ProcessingActivity.this, CardActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CARD_ACTIVITY);
                    }
                }
        );
    }

    //endregion

    //region UI interaction

    public void retryOrderButtonPressed(View view) {
        // Retry always uses the network-error code, even when the alert shown was the
        // unknown-error one.
        startProcessingOrderWithCode(StartServiceCode.START_SERVICE_AFTER_NETWORK_ERROR);
    }
    //endregion
    //endregion
}
