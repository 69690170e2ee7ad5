// Stand-in for stripe-android (com.stripe.android), whose served package is not used here: the
// callback of Stripe.createToken.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
