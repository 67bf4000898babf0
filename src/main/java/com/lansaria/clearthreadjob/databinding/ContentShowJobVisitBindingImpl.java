/*
 * Resolves the content_show_job_visit views into a 21-slot array. Slot 0 is the root scroll view,
 * kept privately as mboundView0, and slots 1 to 20 are the views listed by id, which the private
 * constructor casts into the parent's fields. There are no includes, variables or observable
 * fields, so the binding pass only clears the dirty flags. The flag word still follows the usual
 * cycle: invalidateAll sets it and schedules a pass, hasPendingBindings reports it, and
 * executeBindings resets it, each while synchronized on this binding.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContentShowJobVisitBindingImpl extends ContentShowJobVisitBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no include tags, so mapBindings receives null for includes.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Values are array slots. For example, btn_complete maps to 20 and is read back as
        // bindings[20] for btnComplete.
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.content_show_field_visit, 1);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.title_fv, 2);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.store_number_fv, 3);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.address_text_fv, 4);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.city_state_zip_fv, 5);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.frame_take_job, 6);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.take_job_visit, 7);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.fv_btn_take_job, 8);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.frame_fv_photos, 9);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.job_visit_photos, 10);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.fv_btn_fv_photos, 11);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.frame_comments_btn, 12);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.comments_job_visit, 13);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.tv_job_comment, 14);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.frame_signature_btn, 15);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.signature_job_visit, 16);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.fv_btn_fv_signature, 17);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.rl_fv_bottom_buttons, 18);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.btn_update, 19);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.btn_complete, 20);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ContentShowJobVisitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: the root plus twenty views mapped by id. Any id mapped to a slot above 20
        // would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ContentShowJobVisitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order. For example,
        // the first one, addressTextFv, comes from slot 4.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.widget.Button) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[10]
            , (android.widget.LinearLayout) bindings[18]
            , (androidx.appcompat.widget.AppCompatButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.TextView) bindings[14]
            );
        // The root is the only view kept privately instead of in a parent field, and this cast
        // requires the layout's root to be a ScrollView.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's plain tag before setRootTag attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings returns true until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single flag 0x1 stands for a full refresh.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Holds no variables: every id returns true and the value is dropped.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind; clearing the flags makes hasPendingBindings return false
            // afterward.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
