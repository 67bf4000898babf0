/*
 * Exposes typed references to the views of the activity_show_job_visit layout: a drawer layout, a
 * toolbar with a title, two image views, a navigation view, and an included content layout that is
 * held as its own binding. Callers get an instance by inflating the layout through one of the
 * inflate overloads, or by wrapping an already inflated view with bind. The overloads that take no
 * component fetch DataBindingUtil's default component and forward to the deprecated ones, which do
 * the work through ViewDataBinding. A concrete subclass resolves the views and passes them to the
 * protected constructor, and this class only stores them.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lansaria.clearthreadjob.R;
import com.google.android.material.navigation.NavigationView;

public abstract class ActivityShowJobVisitBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar fieldVisitToolbar;

  @NonNull
  public final DrawerLayout fvDrawerLayout;

  @NonNull
  public final ImageView imageJobvisitDownload;

  @NonNull
  public final ImageView imageMenuDrawer;

  /**
   * Holds the nested binding rather than a plain view, so the included views are reached through
   * it, for example includedJobVisitLayout.btnUpdate.
   */
  @NonNull
  public final ContentShowJobVisitBinding includedJobVisitLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * _localFieldCount tells the base class how many observable fields need listener slots; the
   * subclass passes 1, and that one slot is used for the included binding.
   */
  protected ActivityShowJobVisitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar fieldVisitToolbar, DrawerLayout fvDrawerLayout, ImageView imageJobvisitDownload,
      ImageView imageMenuDrawer, ContentShowJobVisitBinding includedJobVisitLayout,
      NavigationView navigationView, TextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fieldVisitToolbar = fieldVisitToolbar;
    this.fvDrawerLayout = fvDrawerLayout;
    this.imageJobvisitDownload = imageJobvisitDownload;
    this.imageMenuDrawer = imageMenuDrawer;
    this.includedJobVisitLayout = includedJobVisitLayout;
    // Links the included binding to this one as its container. This call must come after the field
    // assignment because it reads the field, which would still be null before that.
    setContainedBinding(this.includedJobVisitLayout);
    this.navigationView = navigationView;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static ActivityShowJobVisitBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // getDefaultComponent returns whatever component was set globally, which may be null, and that
    // value is passed on unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_show_job_visit, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivityShowJobVisitBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the inflated view is
    // not added to it, following LayoutInflater's rules.
    return ViewDataBinding.<ActivityShowJobVisitBinding>inflateInternal(inflater, R.layout.activity_show_job_visit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShowJobVisitBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_show_job_visit, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityShowJobVisitBinding inflate(LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root gets no parent layout parameters until the caller
    // adds it to a container.
    return ViewDataBinding.<ActivityShowJobVisitBinding>inflateInternal(inflater, R.layout.activity_show_job_visit, null, false, component);
  }

  public static ActivityShowJobVisitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityShowJobVisitBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_show_job_visit layout, because the layout
    // id passed here decides which binding is created before the cast.
    return (ActivityShowJobVisitBinding)bind(component, view, R.layout.activity_show_job_visit);
  }
}
