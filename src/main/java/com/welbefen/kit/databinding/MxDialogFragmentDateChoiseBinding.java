/*
 * Wraps the mx_dialog_fragment_date_choise layout and exposes five LinearLayout rows from it as
 * final fields. The rows are named for today, tomorrow, next Monday, selecting a time and clearing
 * the time. Instances are created only by the static inflate or bind methods, since the class is
 * abstract. The short overloads add DataBindingUtil's default component and delegate to the long
 * ones. The long ones pass the layout id to ViewDataBinding's inflation and binding helpers.
 */
package com.welbefen.kit.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbefen.kit.R;

public abstract class MxDialogFragmentDateChoiseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llClearTime;

  @NonNull
  public final LinearLayout llNextMonday;

  @NonNull
  public final LinearLayout llSelectTime;

  @NonNull
  public final LinearLayout llToday;

  @NonNull
  public final LinearLayout llTomorrow;

  /**
   * Stores the rows the library already located in the hierarchy; fields cannot be reassigned
   * afterwards.
   */
  protected MxDialogFragmentDateChoiseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout llClearTime, LinearLayout llNextMonday,
      LinearLayout llSelectTime, LinearLayout llToday, LinearLayout llTomorrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llClearTime = llClearTime;
    this.llNextMonday = llNextMonday;
    this.llSelectTime = llSelectTime;
    this.llToday = llToday;
    this.llTomorrow = llTomorrow;
  }

  /**
   * Passing a non-null root with attachToRoot true adds the inflated rows to that container
   * immediately.
   */
  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MxDialogFragmentDateChoiseBinding>inflateInternal(inflater, R.layout.mx_dialog_fragment_date_choise, root, attachToRoot, component);
  }

  /**
   * Equivalent to inflating with a null root and attachToRoot false, so the result has no parent.
   */
  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MxDialogFragmentDateChoiseBinding>inflateInternal(inflater, R.layout.mx_dialog_fragment_date_choise, null, false, component);
  }

  /**
   * The view should be the root of this layout; the default component is supplied as in the
   * inflate overloads.
   */
  public static MxDialogFragmentDateChoiseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxDialogFragmentDateChoiseBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (MxDialogFragmentDateChoiseBinding)bind(component, view, R.layout.mx_dialog_fragment_date_choise);
  }
}
