/*
 * Binds the activity_get_five layout. It keeps typed references to its views and fills two text
 * views from the code and credit variables. Each setter records which variable changed as a bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * lock and rewrites only the views that depend on them. Static inflate and bind factories create
 * the binding, and bind first checks the root view's layout tag.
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

public class ActivityGetFiveBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Views found by id take slots 3 to 11 of the bindings array. Slots 0 to 2 hold the root
        // and the two text views whose text is bound.
        sViewsWithIds.put(R.id.getFiveToolbar, 3);
        sViewsWithIds.put(R.id.shareCodeContainer, 4);
        sViewsWithIds.put(R.id.textView2, 5);
        sViewsWithIds.put(R.id.howItWorks, 6);
        sViewsWithIds.put(R.id.textView4, 7);
        sViewsWithIds.put(R.id.textView6, 8);
        sViewsWithIds.put(R.id.emailButton, 9);
        sViewsWithIds.put(R.id.tweetButton, 10);
        sViewsWithIds.put(R.id.shareButton, 11);
    }

    @NonNull
    public final android.widget.Button emailButton;
    @NonNull
    public final android.support.v7.widget.Toolbar getFiveToolbar;
    @NonNull
    public final android.widget.TextView howItWorks;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.Button shareButton;
    @NonNull
    public final android.widget.FrameLayout shareCodeContainer;
    @NonNull
    public final android.widget.TextView shareCodeTextView;
    @NonNull
    public final android.widget.TextView textView2;
    @NonNull
    public final android.widget.TextView textView4;
    @NonNull
    public final android.widget.TextView textView5;
    @NonNull
    public final android.widget.TextView textView6;
    @NonNull
    public final android.widget.Button tweetButton;
    // variables
    @Nullable
    private String mCode;
    @Nullable
    private com.sytaren.printstudio.Util.Money mCredit;

    public ActivityGetFiveBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 12 entries, indices 0 to 11: the nine id-mapped views plus the root and
        // the two bound text views.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.emailButton = (android.widget.Button) bindings[9];
        this.getFiveToolbar = (android.support.v7.widget.Toolbar) bindings[3];
        this.howItWorks = (android.widget.TextView) bindings[6];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The tag is reset only on the views in slots 0 to 2; the id-mapped views keep theirs.
        this.mboundView0.setTag(null);
        this.shareButton = (android.widget.Button) bindings[11];
        this.shareCodeContainer = (android.widget.FrameLayout) bindings[4];
        this.shareCodeTextView = (android.widget.TextView) bindings[1];
        this.shareCodeTextView.setTag(null);
        this.textView2 = (android.widget.TextView) bindings[5];
        this.textView4 = (android.widget.TextView) bindings[7];
        this.textView5 = (android.widget.TextView) bindings[2];
        this.textView5.setTag(null);
        this.textView6 = (android.widget.TextView) bindings[8];
        this.tweetButton = (android.widget.Button) bindings[10];
        setRootTag(root);
        // Marks everything dirty, so the first pass writes both texts even if no setter is ever
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing any pending variable bits with the full-rebind
            // bit 0x4, which both masks in executeBindings include.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.code == variableId) {
            setCode((String) variable);
        } else if (BR.credit == variableId) {
            setCredit((com.sytaren.printstudio.Util.Money) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the value before setting bit 0x1, so the pass that reads the flag sees the new code.
     * The view text only changes once executeBindings runs.
     */
    public void setCode(@Nullable String Code) {
        this.mCode = Code;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.code);
        super.requestRebind();
    }

    @Nullable
    public String getCode() {
        return mCode;
    }

    /**
     * Same sequence as setCode, using bit 0x2 for credit.
     */
    public void setCredit(@Nullable com.sytaren.printstudio.Util.Money Credit) {
        this.mCredit = Credit;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.credit);
        super.requestRebind();
    }

    @Nullable
    public com.sytaren.printstudio.Util.Money getCredit() {
        return mCredit;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setter running during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String codeText = null;
        java.lang.String creditText = null;
        // The fields are read once into locals, so both texts in one pass use the same values.
        com.sytaren.printstudio.Util.Money credit = mCredit;
        java.lang.String code = mCode;

        // 0x1L marks the code as changed, 0x4L a full rebind
        if ((dirtyFlags & 0x5L) != 0) {
                // A null code renders as "Your share code: null", since string concatenation turns
                // null into "null".
                codeText = "Your share code: " + code;
        }
        // 0x2L marks the credit as changed
        if ((dirtyFlags & 0x6L) != 0) {
                // The credit text comes from Money's toString. For example, after only setCredit,
                // dirtyFlags is 0x2, so 0x2 & 0x5 is 0 and the share-code text is left alone,
                // while 0x2 & 0x6 is nonzero and the credit text is rewritten.
                creditText = "Credits Available: " + credit;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Uses the same mask as the computation, so setText only runs on a pass where codeText
            // was rebuilt. Otherwise the local would still be null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.shareCodeTextView, codeText);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textView5, creditText);
        }
    }

    @NonNull
    public static ActivityGetFiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetFiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityGetFiveBinding) DataBindingUtil.inflate(inflater, R.layout.activity_get_five, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityGetFiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetFiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the tag check still applies.
        return bind(inflater.inflate(R.layout.activity_get_five, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityGetFiveBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetFiveBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view inflated from a different layout carries a different tag and is rejected here.
        if (!"layout/activity_get_five_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityGetFiveBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never requests a rebind.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
