/*
 * Binds the mx_edit_schedule_view layout, exposing an MXCopyInterceptEditText, an ImageButton and
 * a TextView as final fields. All static factories end in ViewDataBinding's helpers with this
 * layout id. The shorter overloads fill in DataBindingUtil's default component. Being abstract,
 * the class yields instances only through these factories, which return the library's concrete
 * binding.
 */
package com.welbefen.kit.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXCopyInterceptEditText;

public abstract class MxEditScheduleViewBinding extends ViewDataBinding {
  @NonNull
  public final MXCopyInterceptEditText etScheduleContent;

  @NonNull
  public final ImageButton ibConfirm;

  @NonNull
  public final TextView tvScheduleTime;

  /**
   * Receives the three located views and stores them once; _localFieldCount goes to the base class
   * unchanged.
   */
  protected MxEditScheduleViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MXCopyInterceptEditText etScheduleContent, ImageButton ibConfirm, TextView tvScheduleTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etScheduleContent = etScheduleContent;
    this.ibConfirm = ibConfirm;
    this.tvScheduleTime = tvScheduleTime;
  }

  /**
   * attachToRoot decides whether the inflated view is added to root or only sized by its layout
   * parameters.
   */
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MxEditScheduleViewBinding>inflateInternal(inflater, R.layout.mx_edit_schedule_view, root, attachToRoot, component);
  }

  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached, with a null root and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MxEditScheduleViewBinding>inflateInternal(inflater, R.layout.mx_edit_schedule_view, null, false, component);
  }

  public static MxEditScheduleViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts because the base bind helper returns ViewDataBinding, and the view passed must be the
   * root inflated from this layout.
   */
  @Deprecated
  public static MxEditScheduleViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (MxEditScheduleViewBinding)bind(component, view, R.layout.mx_edit_schedule_view);
  }
}
