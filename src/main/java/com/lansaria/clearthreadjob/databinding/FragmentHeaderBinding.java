/*
 * Exposes typed references to the seven views of the fragment_header layout: a relative layout, a
 * toolbar, a navigation title text, left and right navigation images, an image named as an
 * asterisk, and a task number text. Callers inflate the layout through an inflate overload or wrap
 * an inflated view with bind. The overloads that take no component fetch DataBindingUtil's default
 * and forward to the deprecated variants, which delegate to ViewDataBinding. A subclass resolves
 * the views and passes them to the protected constructor, which only stores them.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lansaria.clearthreadjob.R;

public abstract class FragmentHeaderBinding extends ViewDataBinding {
  /**
   * Typed as RelativeLayout; the view in the layout must have that type for the binding to be
   * built.
   */
  @NonNull
  public final RelativeLayout drawerHeaderQuesFragment;

  /**
   * An ImageView whose visibility or image is left to the caller, because this binding sets
   * nothing on it.
   */
  @NonNull
  public final ImageView ivTaskRequiredAsterik;

  @NonNull
  public final ImageView navigationLeft;

  @NonNull
  public final ImageView navigationRight;

  @NonNull
  public final Toolbar toolbarJobTask;

  @NonNull
  public final TextView toolbarNavTitle;

  /**
   * Plain TextView; callers write the task number text directly.
   */
  @NonNull
  public final TextView tvTaskNum;

  /**
   * The subclass supplies every view already resolved, in this parameter order.
   */
  protected FragmentHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout drawerHeaderQuesFragment, ImageView ivTaskRequiredAsterik,
      ImageView navigationLeft, ImageView navigationRight, Toolbar toolbarJobTask,
      TextView toolbarNavTitle, TextView tvTaskNum) {
    // _localFieldCount comes from the subclass and sizes the base class's listener slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerHeaderQuesFragment = drawerHeaderQuesFragment;
    this.ivTaskRequiredAsterik = ivTaskRequiredAsterik;
    this.navigationLeft = navigationLeft;
    this.navigationRight = navigationRight;
    this.toolbarJobTask = toolbarJobTask;
    this.toolbarNavTitle = toolbarNavTitle;
    this.tvTaskNum = tvTaskNum;
  }

  @NonNull
  public static FragmentHeaderBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the global default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_header, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentHeaderBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return ViewDataBinding.<FragmentHeaderBinding>inflateInternal(inflater, R.layout.fragment_header, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHeaderBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_header, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentHeaderBinding inflate(LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the caller must add the root view to a container.
    return ViewDataBinding.<FragmentHeaderBinding>inflateInternal(inflater, R.layout.fragment_header, null, false, component);
  }

  public static FragmentHeaderBinding bind(@NonNull View view) {
    // Wraps an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_header layout, because the layout id decides which
    // binding is created before the cast.
    return (FragmentHeaderBinding)bind(component, view, R.layout.fragment_header);
  }
}
