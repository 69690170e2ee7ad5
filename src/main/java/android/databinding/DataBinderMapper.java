/*
 * Maps five app layouts to their root-view tags and generated binding classes, and maps BR ids to
 * variable names. getDataBinder picks a layout by id and builds its binding only when the root
 * view's tag names that same layout. getLayoutId works the other way, from a tag to a layout id.
 * convertBrIdToString reads names out of the InnerBrLookup table by id. Instances hold no state,
 * so the calls can come in any order.
 */
package android.databinding;

import com.sytaren.printstudio.R;

/**
 * The binder mapper that android.databinding.DataBindingUtil loads: it turns a layout id or a root
 * view's "layout/<name>_0" tag into the app's binding class for that layout.
 */
class DataBinderMapper {
    // Read by ViewDataBinding: 14 and above keeps the binding in the root view's dataBinding tag.
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Each case reads the root view's tag and builds the binding only when it exactly matches
     * "layout/<name>_0", so the id and the tag must agree. For example, R.layout.dialog_help with
     * a view tagged "layout/dialog_help_0" gives a DialogHelpBinding.
     */
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_shopping_cart: {
                final Object tag = view.getTag();
                // A root view with no tag fails with RuntimeException instead of falling through
                // to the null return.
                if (tag == null) throw new java.lang.RuntimeException("view must have a tag");
                if ("layout/activity_shopping_cart_0".equals(tag)) {
                    return new com.sytaren.printstudio.databinding.ActivityShoppingCartBinding(bindingComponent, view);
                }
                // A tag that names another layout, or has a suffix other than _0, is rejected, and
                // the message includes the tag.
                throw new java.lang.IllegalArgumentException("The tag for activity_shopping_cart is invalid. Received: " + tag);
            }
            case R.layout.activity_get_five: {
                final Object tag = view.getTag();
                if (tag == null) throw new java.lang.RuntimeException("view must have a tag");
                if ("layout/activity_get_five_0".equals(tag)) {
                    return new com.sytaren.printstudio.databinding.ActivityGetFiveBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for activity_get_five is invalid. Received: " + tag);
            }
            case R.layout.activity_giftcode_coupon: {
                final Object tag = view.getTag();
                if (tag == null) throw new java.lang.RuntimeException("view must have a tag");
                if ("layout/activity_giftcode_coupon_0".equals(tag)) {
                    return new com.sytaren.printstudio.databinding.ActivityGiftcodeCouponBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for activity_giftcode_coupon is invalid. Received: " + tag);
            }
            case R.layout.dialog_help: {
                final Object tag = view.getTag();
                if (tag == null) throw new java.lang.RuntimeException("view must have a tag");
                if ("layout/dialog_help_0".equals(tag)) {
                    return new com.sytaren.printstudio.databinding.DialogHelpBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for dialog_help is invalid. Received: " + tag);
            }
            case R.layout.row_used_discount: {
                final Object tag = view.getTag();
                if (tag == null) throw new java.lang.RuntimeException("view must have a tag");
                if ("layout/row_used_discount_0".equals(tag)) {
                    return new com.sytaren.printstudio.databinding.RowUsedDiscountBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for row_used_discount is invalid. Received: " + tag);
            }
        }
        // Only ids outside the five cases reach this line, and for them the view's tag is never
        // read.
        return null;
    }

    // No layout here has a merge root, so none binds to several root views.
    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    /**
     * Reverses the tag checks in getDataBinder by exact string match: "layout/row_used_discount_0"
     * gives R.layout.row_used_discount, while null, an unknown name or another suffix gives 0.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if (tag.equals("layout/activity_shopping_cart_0")) {
            return R.layout.activity_shopping_cart;
        } else if (tag.equals("layout/activity_get_five_0")) {
            return R.layout.activity_get_five;
        } else if (tag.equals("layout/activity_giftcode_coupon_0")) {
            return R.layout.activity_giftcode_coupon;
        } else if (tag.equals("layout/dialog_help_0")) {
            return R.layout.dialog_help;
        } else if (tag.equals("layout/row_used_discount_0")) {
            return R.layout.row_used_discount;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Guards both ends of the table, which holds nine names: id 1 gives "code", while id 9 or
        // -1 gives null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    // Indexed by the ids in com.sytaren.printstudio.BR.
    private static class InnerBrLookup {
        /**
         * An entry's position is its BR id: "_all" sits at 0 and the rest follow in alphabetical
         * order. Adding or removing a variable must keep this list and the BR ids in step.
         */
        static String[] sKeys = new String[]{
            "_all",
            "code",
            "content",
            "credit",
            "discountAmount",
            "discountCode",
            "discountType",
            "removedDiscount",
            "title"};
    }
}
