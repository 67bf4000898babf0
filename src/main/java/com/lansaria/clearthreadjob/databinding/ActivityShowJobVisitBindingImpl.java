/*
 * Builds the concrete binding for activity_show_job_visit. The public constructor collects the
 * layout's views into a seven-slot array with mapBindings, and the private constructor casts each
 * slot into the parent's typed fields. Slot 0 is the root drawer layout, slot 1 is the included
 * content binding, and slots 2 to 6 are the views listed by id in sViewsWithIds. A dirty-flag word
 * records pending work and is read and written while synchronized on this binding: invalidateAll
 * sets it, and executeBindings clears it and runs the included binding. Invalidation, pending
 * checks and the lifecycle owner are all forwarded to the included binding so the two stay in
 * step.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityShowJobVisitBindingImpl extends ActivityShowJobVisitBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven is the total slot count, which must match the 7 passed to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        // The include sits inside the view in slot 0, and its binding is stored in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"content_show_job_visit"},
            new int[] {1},
            new int[] {com.lansaria.clearthreadjob.R.layout.content_show_job_visit});
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to the array slot where mapBindings stores the matching view. For example,
        // the toolbar goes to slot 2, which the private constructor reads back as bindings[2].
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.field_visit_toolbar, 2);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.image_jobvisit_download, 3);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.image_menu_drawer, 4);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.toolbar_title, 5);
        sViewsWithIds.put(com.lansaria.clearthreadjob.R.id.navigation_view, 6);
    }

    public ActivityShowJobVisitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityShowJobVisitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, which gives the included binding local field id 0, the
        // id handled in onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (com.lansaria.clearthreadjob.databinding.ContentShowJobVisitBinding) bindings[1]
            , (com.google.android.material.navigation.NavigationView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the root's plain tag before setRootTag stores this binding on the root view.
        this.fvDrawerLayout.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass, so hasPendingBindings reports true until that pass
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 bit is replaced. executeBindings
                // does not look at which bits are set.
                mDirtyFlags = 0x2L;
        }
        // Invalidates the included binding too, so a full refresh also reaches its views.
        includedJobVisitLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // This check runs outside the lock, because the included binding guards its own flags.
        if (includedJobVisitLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding observes under the same lifecycle.
        includedJobVisitLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included binding, which is the only tracked field.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedJobVisitLayout((com.lansaria.clearthreadjob.databinding.ContentShowJobVisitBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedJobVisitLayout(com.lansaria.clearthreadjob.databinding.ContentShowJobVisitBinding IncludedJobVisitLayout, int fieldId) {
        // Field id 0 sets bit 0x1 and returns true, and the base class then requests a rebind. Any
        // other id returns false and leaves the flags unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Keeps no variables: every id returns true and the value is discarded.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the work runs, so a change that arrives during the pass
            // sets its bit again and is not lost.
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work as part of this pass.
        executeBindingsOn(includedJobVisitLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includedJobVisitLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
