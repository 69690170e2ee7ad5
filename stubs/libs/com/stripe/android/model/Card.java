// Stand-in for stripe-android (com.stripe.android), whose served package is not used here: a
// card with Stripe's client-side checks (number: Luhn and the length of its brand; expiry: month
// 1-12, two-digit years in the current century, not past; CVC: 3 digits, or 4 for American
// Express; a card without a CVC is checked without it, as Stripe does) and its brand and last
// four digits.
package com.stripe.android.model;

import java.util.Calendar;
import java.util.Locale;

public class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNIONPAY = "UnionPay";
    public static final String UNKNOWN = "Unknown";

    private static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    private static final String[] PREFIXES_DISCOVER = {"60", "64", "65"};
    private static final String[] PREFIXES_JCB = {"35"};
    private static final String[] PREFIXES_DINERS_CLUB =
            {"300", "301", "302", "303", "304", "305", "309", "36", "38", "39"};
    private static final String[] PREFIXES_VISA = {"4"};
    private static final String[] PREFIXES_MASTERCARD = {
            "2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229",
            "223", "224", "225", "226", "227", "228", "229",
            "23", "24", "25", "26", "270", "271", "2720",
            "50", "51", "52", "53", "54", "55", "67"};
    private static final String[] PREFIXES_UNIONPAY = {"62"};

    private final String number;
    private final String cvc;
    private final Integer expMonth;
    private final Integer expYear;
    private String brand;
    private String last4;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = nullIfBlank(number == null ? null : number.trim().replaceAll("\\s+|-", ""));
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = nullIfBlank(cvc);
    }

    // A tokenized card, as Stripe returns it: no number or CVC, only what may be shown.
    Card(String last4, String brand, Integer expMonth, Integer expYear) {
        this.number = null;
        this.cvc = null;
        this.last4 = last4;
        this.brand = brand;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getBrand() {
        if (isBlank(brand) && !isBlank(number)) {
            brand = possibleBrand(number);
        }
        return brand;
    }

    public String getLast4() {
        if (!isBlank(last4)) {
            return last4;
        }
        if (number != null && number.length() > 4) {
            last4 = number.substring(number.length() - 4);
            return last4;
        }
        return null;
    }

    public boolean validateCard() {
        if (cvc == null) {
            return validateNumber() && validateExpiryDate();
        }
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (number == null || !isLuhnValid(number)) {
            return false;
        }
        String cardBrand = possibleBrand(number);
        int length = number.length();
        switch (cardBrand) {
            case UNKNOWN:
                return false;
            case AMERICAN_EXPRESS:
                return length == 15;
            case DINERS_CLUB:
                return length == 14;
            default:
                return length == 16;
        }
    }

    public boolean validateExpiryDate() {
        if (!validateExpMonth() || !validateExpYear()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = normalizeYear(expYear, now);
        return !(year == now.get(Calendar.YEAR) && expMonth < now.get(Calendar.MONTH) + 1);
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    private boolean validateExpYear() {
        Calendar now = Calendar.getInstance();
        return expYear != null && normalizeYear(expYear, now) >= now.get(Calendar.YEAR);
    }

    public boolean validateCVC() {
        if (isBlank(cvc)) {
            return false;
        }
        String cvcValue = cvc.trim();
        String cardBrand = getBrand();
        boolean validLength = (cardBrand == null && cvcValue.length() >= 3 && cvcValue.length() <= 4)
                || (AMERICAN_EXPRESS.equals(cardBrand) && cvcValue.length() == 4)
                || cvcValue.length() == 3;
        return cvcValue.matches("[0-9]+") && validLength;
    }

    // A two-digit year is taken in the current century: 30 is 2030.
    static int normalizeYear(int year, Calendar now) {
        if (year >= 0 && year < 100) {
            String currentYear = String.valueOf(now.get(Calendar.YEAR));
            String prefix = currentYear.substring(0, currentYear.length() - 2);
            return Integer.parseInt(String.format(Locale.US, "%s%02d", prefix, year));
        }
        return year;
    }

    private static String possibleBrand(String number) {
        if (hasAnyPrefix(number, PREFIXES_AMERICAN_EXPRESS)) {
            return AMERICAN_EXPRESS;
        } else if (hasAnyPrefix(number, PREFIXES_DISCOVER)) {
            return DISCOVER;
        } else if (hasAnyPrefix(number, PREFIXES_JCB)) {
            return JCB;
        } else if (hasAnyPrefix(number, PREFIXES_DINERS_CLUB)) {
            return DINERS_CLUB;
        } else if (hasAnyPrefix(number, PREFIXES_VISA)) {
            return VISA;
        } else if (hasAnyPrefix(number, PREFIXES_MASTERCARD)) {
            return MASTERCARD;
        } else if (hasAnyPrefix(number, PREFIXES_UNIONPAY)) {
            return UNIONPAY;
        }
        return UNKNOWN;
    }

    private static boolean hasAnyPrefix(String number, String[] prefixes) {
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLuhnValid(String number) {
        boolean odd = true;
        int sum = 0;
        for (int index = number.length() - 1; index >= 0; index--) {
            char c = number.charAt(index);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            odd = !odd;
            if (odd) {
                digit *= 2;
            }
            if (digit > 9) {
                digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String nullIfBlank(String value) {
        return isBlank(value) ? null : value;
    }
}
