/*
 * Binds the fragment header layout, which has no variables. The constructor maps the root and six
 * id-bearing views into seven slots and hands them to the base binding. The rest of the class only
 * tracks one dirty flag: invalidateAll marks the binding dirty and requests a rebind, and
 * executeBindings clears the flag without touching any view.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Concrete binding for fragment_header. Slot 0 is the root, which is also exposed as
 * drawerHeaderQuesFragment.
 */
public class FragmentHeaderBindingImpl extends FragmentHeaderBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to its slot in the bindings array; the root takes slot 0, so
        // mapBindings is asked for 7 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.toolbar_job_task, 1);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.navigation_left, 2);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.toolbar_nav_title, 3);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.tv_task_num, 4);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.iv_task_required_asterik, 5);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.navigation_right, 6);
    }

    public FragmentHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the parameter order of the base constructor, which is why they
        // are not in numeric order; the 0 is the count of observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Mapping relied on the root's tag, so it is cleared here, and setRootTag then ties the
        // root to this binding.
        this.drawerHeaderQuesFragment.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Starts true because the flags begin as all ones, and stays true until
            // executeBindings has run once.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id without storing it and reports it as handled.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
