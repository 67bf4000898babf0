/*
 * Holds the typed views of the sub-task layout so fragments can reach them without lookups; a
 * concrete subclass supplies the views through the protected constructor. The included header and
 * footer bindings are registered as contained bindings, tying them to this binding. inflate and
 * bind both use the default binding component and the sub_task_fragment layout id.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lansaria.clearthreadjob.R;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * Binding for sub_task_fragment: the header and footer includes, the task text and info icon, the
 * start and complete check boxes with their dates, the N/A row and the percent seek bar.
 */
public abstract class SubTaskFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox chkboxSubTaskCompleteDate;

  @NonNull
  public final CheckBox chkboxSubTaskStartDate;

  @NonNull
  public final CheckBox chkboxTaskNa;

  @NonNull
  public final ImageButton ibInfoIconSubTask;

  @NonNull
  public final FragmentFooterBinding includedFooterTitleFragLayout;

  @NonNull
  public final FragmentHeaderBinding includedHeaderTitleFragLayout;

  @NonNull
  public final RelativeLayout rlAllowNa;

  @NonNull
  public final IndicatorSeekBar seekbarDiscrete;

  @NonNull
  public final TextView tvDatetimeEnd;

  @NonNull
  public final TextView tvDatetimeStart;

  @NonNull
  public final TextView tvQuesTxtAndNumSubTask;

  /**
   * Each view argument is stored in a final non-null field; _localFieldCount is handed to the base
   * class for its observed fields.
   */
  protected SubTaskFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox chkboxSubTaskCompleteDate, CheckBox chkboxSubTaskStartDate, CheckBox chkboxTaskNa,
      ImageButton ibInfoIconSubTask, FragmentFooterBinding includedFooterTitleFragLayout,
      FragmentHeaderBinding includedHeaderTitleFragLayout, RelativeLayout rlAllowNa,
      IndicatorSeekBar seekbarDiscrete, TextView tvDatetimeEnd, TextView tvDatetimeStart,
      TextView tvQuesTxtAndNumSubTask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chkboxSubTaskCompleteDate = chkboxSubTaskCompleteDate;
    this.chkboxSubTaskStartDate = chkboxSubTaskStartDate;
    this.chkboxTaskNa = chkboxTaskNa;
    this.ibInfoIconSubTask = ibInfoIconSubTask;
    this.includedFooterTitleFragLayout = includedFooterTitleFragLayout;
    // Registering each include makes this binding its container, so a rebind requested by the
    // header or footer is routed through this binding.
    setContainedBinding(this.includedFooterTitleFragLayout);
    this.includedHeaderTitleFragLayout = includedHeaderTitleFragLayout;
    setContainedBinding(this.includedHeaderTitleFragLayout);
    this.rlAllowNa = rlAllowNa;
    this.seekbarDiscrete = seekbarDiscrete;
    this.tvDatetimeEnd = tvDatetimeEnd;
    this.tvDatetimeStart = tvDatetimeStart;
    this.tvQuesTxtAndNumSubTask = tvQuesTxtAndNumSubTask;
  }

  @NonNull
  public static SubTaskFragmentBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when it is true, the inflated layout is added to root.
    return ViewDataBinding.<SubTaskFragmentBinding>inflateInternal(inflater, R.layout.sub_task_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static SubTaskFragmentBinding bind(@NonNull View view) {
    // The view must be the root of a sub_task_fragment layout, because bind checks against that
    // layout id before the result is cast to this type.
    return (SubTaskFragmentBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.sub_task_fragment);
  }
}
