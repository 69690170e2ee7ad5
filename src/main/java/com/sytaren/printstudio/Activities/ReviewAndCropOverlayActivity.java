/*
 * An empty BaseActivity subclass that adds no behaviour of its own.
 */
package com.sytaren.printstudio.Activities;

public class ReviewAndCropOverlayActivity extends BaseActivity {
}
