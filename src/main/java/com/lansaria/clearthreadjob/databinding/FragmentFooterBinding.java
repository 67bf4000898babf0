/*
 * Gives typed access to the four views of the fragment_footer layout: a linear layout, camera and
 * comment buttons, and a photo count text view. Callers inflate the layout through an inflate
 * overload or wrap an existing view with bind. The overloads that take no component use
 * DataBindingUtil's default and forward to the deprecated variants, which call into
 * ViewDataBinding. A subclass resolves the views and passes them to the protected constructor,
 * which stores them as final fields.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lansaria.clearthreadjob.R;

public abstract class FragmentFooterBinding extends ViewDataBinding {
  /**
   * The layout's root view, which the subclass takes from slot 0.
   */
  @NonNull
  public final LinearLayout btnLinearLayout;

  @NonNull
  public final Button btnQuesCamera;

  @NonNull
  public final Button btnQuesComment;

  /**
   * No binding expression sets this text, so callers update the count directly.
   */
  @NonNull
  public final TextView tvPhotoCount;

  /**
   * The subclass passes each view already resolved, in this parameter order.
   */
  protected FragmentFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnLinearLayout, Button btnQuesCamera, Button btnQuesComment,
      TextView tvPhotoCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLinearLayout = btnLinearLayout;
    this.btnQuesCamera = btnQuesCamera;
    this.btnQuesComment = btnQuesComment;
    this.tvPhotoCount = tvPhotoCount;
  }

  @NonNull
  public static FragmentFooterBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Forwards with the global default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_footer, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentFooterBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return ViewDataBinding.<FragmentFooterBinding>inflateInternal(inflater, R.layout.fragment_footer, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_footer, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentFooterBinding inflate(LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the caller must add the root view to a container.
    return ViewDataBinding.<FragmentFooterBinding>inflateInternal(inflater, R.layout.fragment_footer, null, false, component);
  }

  public static FragmentFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_footer layout, because the layout id decides which
    // binding is created before the cast.
    return (FragmentFooterBinding)bind(component, view, R.layout.fragment_footer);
  }
}
