/*
 * Pairs a shopping cart with customer details and stamps the order with its creation date and
 * time, formatted in the America/Los_Angeles zone whatever the device's own zone is.
 */
package com.sytaren.printstudio.ShoppingCart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Order {
    public final ShoppingCart shoppingCart;
    public CustomerDetails customerDetails;
    public String orderId;
    public final String date;
    public final String time;

    public Order(ShoppingCart shoppingCart, CustomerDetails customerDetails) {
        this.shoppingCart = shoppingCart;
        this.customerDetails = customerDetails;

        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");

        Date now = new Date();
        // Locale.US keeps the digits and format independent of the device locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdfDate.setTimeZone(timeZone);
        this.date = sdfDate.format(now);

        // Hyphens are used instead of colons, e.g. 14-05-09. Both fields read the same instant.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH-mm-ss", Locale.US);
        sdfTime.setTimeZone(timeZone);
        this.time = sdfTime.format(now);
    }
}
