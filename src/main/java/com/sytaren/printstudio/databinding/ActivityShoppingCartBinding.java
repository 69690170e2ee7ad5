/*
 * Binds the activity_shopping_cart layout, holding typed references to its five views: the root, a
 * toolbar, a list and two buttons. It declares no variables, so invalidating and rebinding only
 * set and clear a flag and never touch a view. The static inflate and bind factories create
 * instances, and bind first checks the root view's layout tag.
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

import com.sytaren.printstudio.R;

public class ActivityShoppingCartBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Id lookups fill slots 1 to 4; slot 0 is the root, which is not in this table.
        sViewsWithIds.put(R.id.cartToolbar, 1);
        sViewsWithIds.put(R.id.cartItemsListView, 2);
        sViewsWithIds.put(R.id.shopMoreButton, 3);
        sViewsWithIds.put(R.id.checkoutButton, 4);
    }

    @NonNull
    public final android.widget.ListView cartItemsListView;
    @NonNull
    public final android.support.v7.widget.Toolbar cartToolbar;
    @NonNull
    public final android.widget.Button checkoutButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout relativeLayout;
    @NonNull
    public final android.widget.Button shopMoreButton;

    public ActivityShoppingCartBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five entries, indices 0 to 4, one for each view field.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cartItemsListView = (android.widget.ListView) bindings[2];
        this.cartToolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.checkoutButton = (android.widget.Button) bindings[4];
        // Slot 0 is the root view, the only one whose tag is reset after mapping.
        this.relativeLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.relativeLayout.setTag(null);
        this.shopMoreButton = (android.widget.Button) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // The single flag bit has no matching view update; it only makes
                    // hasPendingBindings report true until the next pass.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, because the flags start at all ones and invalidateAll sets
            // 0x1, until executeBindings clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Only clears the pending flags, which makes hasPendingBindings false again. There are no
        // expressions, so no view is written.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityShoppingCartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityShoppingCartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityShoppingCartBinding) DataBindingUtil.inflate(inflater, R.layout.activity_shopping_cart, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityShoppingCartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityShoppingCartBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, so the tag check applies.
        return bind(inflater.inflate(R.layout.activity_shopping_cart, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityShoppingCartBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityShoppingCartBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view inflated from any other layout carries a different tag and fails here.
        if (!"layout/activity_shopping_cart_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityShoppingCartBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields bound, a field change never triggers a rebind.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
