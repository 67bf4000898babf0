/*
 * Wires the inflated sub-task layout into the binding's fields and keeps its two included bindings
 * in step with its own rebind cycle. The static tables tell mapBindings which views to collect
 * into a twelve-slot array, and the private constructor hands those slots to the superclass.
 * invalidateAll, hasPendingBindings and executeBindings each handle the shared mDirtyFlags first
 * and then forward to the header and footer bindings. No variables are bound here, so a rebind
 * only clears the flags and runs the included bindings.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Concrete binding for sub_task_fragment. Slot 0 is the root; the header and footer includes fill
 * slots 1 and 2 with bindings of their own.
 */
public class SubTaskFragmentBindingImpl extends SubTaskFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size of 12 must match the count passed to mapBindings and be one more than the
        // highest slot used, 11.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        // The names, slot numbers and layout resources are parallel arrays matched by position, so
        // the header include goes to slot 1 and the footer include to slot 2, both under the root.
        sIncludes.setIncludes(0,
            new String[] {"fragment_header", "fragment_footer"},
            new int[] {1, 2},
            new int[] {com.lansaria.clearthreadjob.R.layout.fragment_header,
                com.lansaria.clearthreadjob.R.layout.fragment_footer});
        // Maps each view id to the slot where mapBindings stores it; the constructor reads the
        // slots back by these numbers, so chkbox_task_na in slot 11 is the one cast to CheckBox
        // from bindings[11].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.tv_ques_txt_and_num_sub_task, 3);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.ib_info_icon_sub_task, 4);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.chkbox_sub_task_start_date, 5);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.tv_datetime_start, 6);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.chkbox_sub_task_complete_date, 7);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.tv_datetime_end, 8);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.seekbar_discrete, 9);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.rl_allow_na, 10);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.chkbox_task_na, 11);
    }

    public SubTaskFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills the Object array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private SubTaskFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the slot table above, or a ClassCastException is thrown as the
        // binding is built.
        super(bindingComponent, root, 2
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.ImageButton) bindings[4]
            , (com.lansaria.clearthreadjob.databinding.FragmentFooterBinding) bindings[2]
            , (com.lansaria.clearthreadjob.databinding.FragmentHeaderBinding) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (com.warkiz.widget.IndicatorSeekBar) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Removes the layout tag that mapBindings read, then marks the root with this binding so
        // it can be found from the view.
        root.setTag(null);
        setRootTag(root);
        // Starts with everything dirty so the first frame runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings report true until executeBindings
                // clears it.
                mDirtyFlags = 0x4L;
        }
        includedHeaderTitleFragLayout.invalidateAll();
        includedFooterTitleFragLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The binding's own flags are checked under the lock; the included bindings are asked
            // only after it is released.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return includedHeaderTitleFragLayout.hasPendingBindings()
                || includedFooterTitleFragLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is accepted and ignored, because this layout binds none.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the included bindings run, so an invalidate arriving
            // meanwhile sets them again and is not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(includedHeaderTitleFragLayout);
        executeBindingsOn(includedFooterTitleFragLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
