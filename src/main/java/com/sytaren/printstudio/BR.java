/*
 * Fixed integer identifiers, one per bindable property name, with _all at zero and the other names
 * numbered from one in alphabetical order.
 */
package com.sytaren.printstudio;

public class BR {
  public static final int _all = 0;

  public static final int code = 1;

  public static final int content = 2;

  public static final int credit = 3;

  public static final int discountAmount = 4;

  public static final int discountCode = 5;

  public static final int discountType = 6;

  public static final int removedDiscount = 7;

  public static final int title = 8;
}
