/*
 * Holds typed references to the twenty views of the content_show_job_visit layout. These are text
 * views for the title, store number, address and city line; four frame layouts; controls for take
 * job, photos, comments and signature; a comment text; a linear layout; and update and complete
 * controls that are text views rather than buttons. The layout is used on its own or as the
 * included content of the job visit activity's binding. Instances come from the inflate overloads,
 * which inflate the layout, or from bind, which wraps a view that is already inflated. The
 * overloads that take no component fetch DataBindingUtil's default and forward to the deprecated
 * ones.
 */
package com.lansaria.clearthreadjob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lansaria.clearthreadjob.R;

public abstract class ContentShowJobVisitBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView addressTextFv;

  /**
   * Typed as AppCompatTextView, not as a button class, and btnUpdate is the same; any click
   * listener is set on it as a plain view.
   */
  @NonNull
  public final AppCompatTextView btnComplete;

  @NonNull
  public final AppCompatTextView btnUpdate;

  @NonNull
  public final AppCompatTextView cityStateZipFv;

  /**
   * The only one of the four action controls typed as a plain Button; jobVisitPhotos,
   * signatureJobVisit and takeJobVisit are AppCompatButton.
   */
  @NonNull
  public final Button commentsJobVisit;

  /**
   * Typed as ConstraintLayout. If the layout uses another container type for this id, the
   * subclass's cast throws ClassCastException at construction.
   */
  @NonNull
  public final ConstraintLayout contentShowFieldVisit;

  @NonNull
  public final FrameLayout frameCommentsBtn;

  @NonNull
  public final FrameLayout frameFvPhotos;

  @NonNull
  public final FrameLayout frameSignatureBtn;

  @NonNull
  public final FrameLayout frameTakeJob;

  @NonNull
  public final AppCompatTextView fvBtnFvPhotos;

  @NonNull
  public final AppCompatTextView fvBtnFvSignature;

  @NonNull
  public final AppCompatTextView fvBtnTakeJob;

  @NonNull
  public final AppCompatButton jobVisitPhotos;

  /**
   * Typed as LinearLayout, and the subclass's cast requires that exact type in the layout.
   */
  @NonNull
  public final LinearLayout rlFvBottomButtons;

  @NonNull
  public final AppCompatButton signatureJobVisit;

  @NonNull
  public final AppCompatTextView storeNumberFv;

  @NonNull
  public final AppCompatButton takeJobVisit;

  @NonNull
  public final AppCompatTextView titleFv;

  @NonNull
  public final TextView tvJobComment;

  /**
   * Every view arrives already resolved, and the subclass must pass its array slots in this
   * parameter order.
   */
  protected ContentShowJobVisitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView addressTextFv, AppCompatTextView btnComplete, AppCompatTextView btnUpdate,
      AppCompatTextView cityStateZipFv, Button commentsJobVisit,
      ConstraintLayout contentShowFieldVisit, FrameLayout frameCommentsBtn,
      FrameLayout frameFvPhotos, FrameLayout frameSignatureBtn, FrameLayout frameTakeJob,
      AppCompatTextView fvBtnFvPhotos, AppCompatTextView fvBtnFvSignature,
      AppCompatTextView fvBtnTakeJob, AppCompatButton jobVisitPhotos,
      LinearLayout rlFvBottomButtons, AppCompatButton signatureJobVisit,
      AppCompatTextView storeNumberFv, AppCompatButton takeJobVisit, AppCompatTextView titleFv,
      TextView tvJobComment) {
    // The subclass passes 0 for _localFieldCount, so no observable fields are tracked for this
    // layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.addressTextFv = addressTextFv;
    this.btnComplete = btnComplete;
    this.btnUpdate = btnUpdate;
    this.cityStateZipFv = cityStateZipFv;
    this.commentsJobVisit = commentsJobVisit;
    this.contentShowFieldVisit = contentShowFieldVisit;
    this.frameCommentsBtn = frameCommentsBtn;
    this.frameFvPhotos = frameFvPhotos;
    this.frameSignatureBtn = frameSignatureBtn;
    this.frameTakeJob = frameTakeJob;
    this.fvBtnFvPhotos = fvBtnFvPhotos;
    this.fvBtnFvSignature = fvBtnFvSignature;
    this.fvBtnTakeJob = fvBtnTakeJob;
    this.jobVisitPhotos = jobVisitPhotos;
    this.rlFvBottomButtons = rlFvBottomButtons;
    this.signatureJobVisit = signatureJobVisit;
    this.storeNumberFv = storeNumberFv;
    this.takeJobVisit = takeJobVisit;
    this.titleFv = titleFv;
    this.tvJobComment = tvJobComment;
  }

  @NonNull
  public static ContentShowJobVisitBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the global default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.content_show_job_visit, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ContentShowJobVisitBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return ViewDataBinding.<ContentShowJobVisitBinding>inflateInternal(inflater, R.layout.content_show_job_visit, root, attachToRoot, component);
  }

  @NonNull
  public static ContentShowJobVisitBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.content_show_job_visit, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ContentShowJobVisitBinding inflate(LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root has no parent layout parameters until the caller adds it to
    // a container.
    return ViewDataBinding.<ContentShowJobVisitBinding>inflateInternal(inflater, R.layout.content_show_job_visit, null, false, component);
  }

  public static ContentShowJobVisitBinding bind(@NonNull View view) {
    // Wraps an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ContentShowJobVisitBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a content_show_job_visit layout, because the layout id decides
    // which binding is created before the cast.
    return (ContentShowJobVisitBinding)bind(component, view, R.layout.content_show_job_visit);
  }
}
