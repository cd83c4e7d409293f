/*
 * Gives typed access to the views of the activity_web_create_schedule_layout resource: an
 * MXEditScheduleView, two title-bar image buttons, the themed title bar and a NestedScrollView.
 * Callers obtain an instance through the static inflate or bind methods, never the constructor,
 * because the class is abstract. Each pair of overloads forwards the short form to the long form,
 * substituting DataBindingUtil's default component. The long form hands the layout id to
 * ViewDataBinding, which builds the concrete binding.
 */
package com.welbefen.kit.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXEditScheduleView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

public abstract class ActivityWebCreateScheduleLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MXEditScheduleView editScheduleContent;

  @NonNull
  public final MXThemeTitleBarImageButton ibClose;

  @NonNull
  public final MXThemeTitleBarImageButton ibEdit;

  @NonNull
  public final MXThemeTitleBarRelativeLayout titleBar;

  @NonNull
  public final NestedScrollView translucentLayout;

  /**
   * Each view argument is assigned once to a final field. _localFieldCount is passed straight to
   * the base class, which sizes its tracking of observable values from it.
   */
  protected ActivityWebCreateScheduleLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MXEditScheduleView editScheduleContent,
      MXThemeTitleBarImageButton ibClose, MXThemeTitleBarImageButton ibEdit,
      MXThemeTitleBarRelativeLayout titleBar, NestedScrollView translucentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editScheduleContent = editScheduleContent;
    this.ibClose = ibClose;
    this.ibEdit = ibEdit;
    this.titleBar = titleBar;
    this.translucentLayout = translucentLayout;
  }

  /**
   * When attachToRoot is false, a non-null root still shapes the inflated view's layout parameters
   * without adding the view to it.
   */
  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityWebCreateScheduleLayoutBinding>inflateInternal(inflater, R.layout.activity_web_create_schedule_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses a null parent with attachToRoot false, yielding an unattached hierarchy for the caller to
   * place.
   */
  @Deprecated
  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityWebCreateScheduleLayoutBinding>inflateInternal(inflater, R.layout.activity_web_create_schedule_layout, null, false, component);
  }

  public static ActivityWebCreateScheduleLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * bind wraps an already-inflated view of this layout rather than inflating a new one. It casts
   * the base helper's ViewDataBinding result to this type.
   */
  @Deprecated
  public static ActivityWebCreateScheduleLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityWebCreateScheduleLayoutBinding)bind(component, view, R.layout.activity_web_create_schedule_layout);
  }
}
