// Stand-in for Google Analytics' ecommerce ProductAction (play-services-analytics), see
// GoogleAnalytics: the action (&pa) and checkout step (&cos) a hit carries.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_CHECKOUT = "checkout";

    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setCheckoutStep(int step) {
        fields.put("&cos", String.valueOf(step));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
