/*
 * Binds a discount row's two text views to a code string and a Money amount, and exposes its
 * delete button without binding anything to it. Each setter stores its value, sets one dirty bit
 * under the instance lock, notifies listeners and requests a rebind. executeBindings then takes
 * and clears the bits under the same lock. It rewrites only the text views whose own bit, or the
 * full-rebind bit, is set. The constructor finds four views with mapBindings and ends with
 * invalidateAll, so the first pass writes both texts.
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

/**
 * Binding for row_used_discount: shows an applied discount's code and amount and exposes the
 * row's delete button.
 */
public class RowUsedDiscountBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots for views that are found by id rather than by a layout tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 0 is the root and slots 1 and 2 the bound code and amount text views.
        sViewsWithIds.put(R.id.deleteButton, 3);
    }

    /**
     * No variable drives this button, and executeBindings leaves it alone.
     */
    @NonNull
    public final android.widget.ImageButton deleteButton;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // variables
    @Nullable
    private String mDiscountCode;
    @Nullable
    private com.sytaren.printstudio.Util.Money mDiscountAmount;

    public RowUsedDiscountBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the number of observed local fields, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0);
        // 4 slots, one more than the highest index 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.deleteButton = (android.widget.ImageButton) bindings[3];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag each bound view was found by; setRootTag then stores this binding on the
        // root view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with the full-rebind bit and schedules
        // the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 means a full rebind; 0x1 marks the code and 0x2 the amount as changed.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This is true from any setter call or invalidateAll until executeBindings zeroes the
        // flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other id, and a value of the wrong type fails its cast.
        boolean variableSet = true;
        // 5 is the generated id for discountCode and 4 for discountAmount.
        if (BR.discountCode == variableId) {
            setDiscountCode((String) variable);
        } else if (BR.discountAmount == variableId) {
            setDiscountAmount((com.sytaren.printstudio.Util.Money) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDiscountCode(@Nullable String DiscountCode) {
        // The field is written before the bit is set, so the pass that sees the bit reads the new
        // value. Null is accepted and passed on to setText.
        this.mDiscountCode = DiscountCode;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.discountCode);
        super.requestRebind();
    }

    // Kotlin callers assign binding.discountCode, a property that needs this getter besides the
    // setter.
    @Nullable
    public String getDiscountCode() {
        return mDiscountCode;
    }

    public void setDiscountAmount(@Nullable com.sytaren.printstudio.Util.Money DiscountAmount) {
        // Same order as setDiscountCode, with bit 0x2.
        this.mDiscountAmount = DiscountAmount;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.discountAmount);
        super.requestRebind();
    }

    @Nullable
    public com.sytaren.printstudio.Util.Money getDiscountAmount() {
        return mDiscountAmount;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock before the fields are read. A setter
        // running meanwhile sets its bit again, and its own requestRebind leads to another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String amountText = null;
        com.sytaren.printstudio.Util.Money discountAmount = mDiscountAmount;
        java.lang.String discountCode = mDiscountCode;

        // 0x2L marks the amount as changed, 0x4L a full rebind
        if ((dirtyFlags & 0x6L) != 0) {
                // The amount is shown as a deduction through Money's toString; null prints as "null".
                amountText = "-" + discountAmount;
        }
        // 0x5 is the code bit 0x1 plus the full bit 0x4. After setDiscountAmount alone the flags
        // are 0x2. Then 0x2 & 0x5 is 0, so the code view is skipped, while 0x2 & 0x6 is 2, so the
        // amount is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, discountCode);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, amountText);
        }
    }

    @NonNull
    public static RowUsedDiscountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowUsedDiscountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (RowUsedDiscountBinding) DataBindingUtil.inflate(inflater, R.layout.row_used_discount, root, attachToRoot, bindingComponent);
    }

    /**
     * No fields are observed, so nothing here requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
