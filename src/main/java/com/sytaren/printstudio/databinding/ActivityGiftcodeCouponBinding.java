/*
 * Binds the activity_giftcode_coupon layout, keeping typed references to its views. Its one
 * variable, the removed discount, is shown in removedDiscountTextView as that discount's code
 * followed by " - Removed". setRemovedDiscount records the change as bit 0x1 in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears the flags under the lock, rebuilds the
 * text and writes it. Static inflate and bind factories create the binding, and bind first
 * verifies the root view's layout tag.
 */
package com.sytaren.printstudio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytaren.printstudio.BR;
import com.sytaren.printstudio.R;

public class ActivityGiftcodeCouponBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Id lookups fill slots 2 to 17 of the bindings array. Slot 0 is the root and slot 1 the
        // bound removed-discount text view.
        sViewsWithIds.put(R.id.giftCodeToolbar, 2);
        sViewsWithIds.put(R.id.giftcodeTextView, 3);
        sViewsWithIds.put(R.id.applyButton, 4);
        sViewsWithIds.put(R.id.giftcodeLayout, 5);
        sViewsWithIds.put(R.id.giftcodeCouponEditText, 6);
        sViewsWithIds.put(R.id.accountLayout, 7);
        sViewsWithIds.put(R.id.signInTextView, 8);
        sViewsWithIds.put(R.id.imageView2, 9);
        sViewsWithIds.put(R.id.createAccountLayout, 10);
        sViewsWithIds.put(R.id.createAccountTextView, 11);
        sViewsWithIds.put(R.id.imageView3, 12);
        sViewsWithIds.put(R.id.useCreditCheckBox, 13);
        sViewsWithIds.put(R.id.usedCodesContainer, 14);
        sViewsWithIds.put(R.id.giftcardCouponSpinner, 15);
        sViewsWithIds.put(R.id.undoLayout, 16);
        sViewsWithIds.put(R.id.undoTextView, 17);
    }

    @NonNull
    public final android.widget.LinearLayout accountLayout;
    @NonNull
    public final android.widget.Button applyButton;
    @NonNull
    public final android.widget.RelativeLayout createAccountLayout;
    @NonNull
    public final android.widget.TextView createAccountTextView;
    @NonNull
    public final android.support.v7.widget.Toolbar giftCodeToolbar;
    @NonNull
    public final android.widget.ProgressBar giftcardCouponSpinner;
    @NonNull
    public final android.widget.EditText giftcodeCouponEditText;
    @NonNull
    public final android.widget.LinearLayout giftcodeLayout;
    @NonNull
    public final android.widget.TextView giftcodeTextView;
    @NonNull
    public final android.widget.ImageView imageView2;
    @NonNull
    public final android.widget.ImageView imageView3;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * This is the only view whose content the binding writes. Every other field is just a
     * reference for the activity to use.
     */
    @NonNull
    public final android.widget.TextView removedDiscountTextView;
    @NonNull
    public final android.widget.TextView signInTextView;
    @NonNull
    public final android.widget.RelativeLayout undoLayout;
    @NonNull
    public final android.widget.TextView undoTextView;
    @NonNull
    public final android.widget.CheckBox useCreditCheckBox;
    @NonNull
    public final android.widget.LinearLayout usedCodesContainer;
    // variables
    @Nullable
    private com.sytaren.printstudio.ShoppingCart.Discount mRemovedDiscount;

    public ActivityGiftcodeCouponBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 18 entries, indices 0 to 17, matching the highest slot in the id table.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.accountLayout = (android.widget.LinearLayout) bindings[7];
        this.applyButton = (android.widget.Button) bindings[4];
        this.createAccountLayout = (android.widget.RelativeLayout) bindings[10];
        this.createAccountTextView = (android.widget.TextView) bindings[11];
        this.giftCodeToolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.giftcardCouponSpinner = (android.widget.ProgressBar) bindings[15];
        this.giftcodeCouponEditText = (android.widget.EditText) bindings[6];
        this.giftcodeLayout = (android.widget.LinearLayout) bindings[5];
        this.giftcodeTextView = (android.widget.TextView) bindings[3];
        this.imageView2 = (android.widget.ImageView) bindings[9];
        this.imageView3 = (android.widget.ImageView) bindings[12];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.removedDiscountTextView = (android.widget.TextView) bindings[1];
        this.removedDiscountTextView.setTag(null);
        this.signInTextView = (android.widget.TextView) bindings[8];
        this.undoLayout = (android.widget.RelativeLayout) bindings[16];
        this.undoTextView = (android.widget.TextView) bindings[17];
        this.useCreditCheckBox = (android.widget.CheckBox) bindings[13];
        this.usedCodesContainer = (android.widget.LinearLayout) bindings[14];
        setRootTag(root);
        // Forces the first pass to write the removed-discount text even if no discount was ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-rebind bit. executeBindings tests it together with the variable's
            // bit 0x1 through the mask 0x3.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the all-ones starting value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.removedDiscount == variableId) {
            setRemovedDiscount((com.sytaren.printstudio.ShoppingCart.Discount) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the discount before setting bit 0x1, so the next pass reads the new value. The text
     * changes only when executeBindings runs.
     */
    public void setRemovedDiscount(@Nullable com.sytaren.printstudio.ShoppingCart.Discount RemovedDiscount) {
        this.mRemovedDiscount = RemovedDiscount;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.removedDiscount);
        super.requestRebind();
    }

    @Nullable
    public com.sytaren.printstudio.ShoppingCart.Discount getRemovedDiscount() {
        return mRemovedDiscount;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setter called during this pass sets
        // fresh bits and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String removedDiscountCode = null;
        // Read once into a local, so this pass uses one consistent value.
        com.sytaren.printstudio.ShoppingCart.Discount removedDiscount = mRemovedDiscount;

        // Either a new discount (0x1) or a full rebind (0x2) rebuilds the text.
        if ((dirtyFlags & 0x3L) != 0) {



            // If the discount is null, the code stays null and the suffix is still appended,
            // giving "null - Removed". A discount whose code is SAVE10 gives "SAVE10 - Removed".
            if (removedDiscount != null) {
                // read removedDiscount.getCode()
                removedDiscountCode = removedDiscount.getCode();
            }


                // read removedDiscount.getCode() + " - Removed"
                removedDiscountCode = removedDiscountCode + " - Removed";
        }
        // Same mask as the computation, so setText runs only when the text was rebuilt and never
        // writes the null the local starts with.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.removedDiscountTextView, removedDiscountCode);
        }
    }

    @NonNull
    public static ActivityGiftcodeCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGiftcodeCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityGiftcodeCouponBinding) DataBindingUtil.inflate(inflater, R.layout.activity_giftcode_coupon, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityGiftcodeCouponBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGiftcodeCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and passes the view through bind, so the tag check applies.
        return bind(inflater.inflate(R.layout.activity_giftcode_coupon, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityGiftcodeCouponBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGiftcodeCouponBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from another layout carries a different tag and is rejected before any fields are
        // mapped.
        if (!"layout/activity_giftcode_coupon_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityGiftcodeCouponBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so field changes never request a rebind.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
