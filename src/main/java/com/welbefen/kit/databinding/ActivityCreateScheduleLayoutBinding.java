/*
 * Inflates or binds the activity_create_schedule_layout resource and exposes four child views: an
 * MXEditScheduleView, a title-bar image button, the themed title bar and a NestedScrollView. Every
 * inflate and bind overload ends in a ViewDataBinding helper with this layout id. The overloads
 * without a component argument fill in DataBindingUtil's default component. The class is abstract,
 * so instances come only from these factories, which return the concrete binding the library
 * builds for the layout.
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

public abstract class ActivityCreateScheduleLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MXEditScheduleView editScheduleContent;

  @NonNull
  public final MXThemeTitleBarImageButton ibBack;

  @NonNull
  public final MXThemeTitleBarRelativeLayout titleBar;

  @NonNull
  public final NestedScrollView translucentLayout;

  /**
   * The library hands in child views already found in the inflated hierarchy. The final fields fix
   * those references for the binding's lifetime.
   */
  protected ActivityCreateScheduleLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MXEditScheduleView editScheduleContent,
      MXThemeTitleBarImageButton ibBack, MXThemeTitleBarRelativeLayout titleBar,
      NestedScrollView translucentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editScheduleContent = editScheduleContent;
    this.ibBack = ibBack;
    this.titleBar = titleBar;
    this.translucentLayout = translucentLayout;
  }

  /**
   * root only lends layout parameters unless attachToRoot is true, in which case the inflated view
   * is also added to root.
   */
  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCreateScheduleLayoutBinding>inflateInternal(inflater, R.layout.activity_create_schedule_layout, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the inflated root stays detached and its XML layout_ attributes are not
   * resolved against any container.
   */
  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCreateScheduleLayoutBinding>inflateInternal(inflater, R.layout.activity_create_schedule_layout, null, false, component);
  }

  public static ActivityCreateScheduleLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateScheduleLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the base helper is typed to the general ViewDataBinding.
    return (ActivityCreateScheduleLayoutBinding)bind(component, view, R.layout.activity_create_schedule_layout);
  }
}
