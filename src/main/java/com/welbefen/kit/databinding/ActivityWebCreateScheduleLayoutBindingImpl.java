/*
 * Finds the root LinearLayout and the five views with ids in an inflated
 * activity_web_create_schedule_layout and passes them to the parent binding; with no variables,
 * the update hooks below do nothing.
 */
package com.welbefen.kit.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXEditScheduleView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

/**
 * Written by hand in place of what the data binding compiler generates: binds the views of
 * activity_web_create_schedule_layout by their ids. The layout has no variables or expressions.
 */
public class ActivityWebCreateScheduleLayoutBindingImpl extends ActivityWebCreateScheduleLayoutBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Gives the ids slots 1 to 5; slot 0 is the root, which needs no entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_bar, 1);
    sViewsWithIds.put(R.id.ib_close, 2);
    sViewsWithIds.put(R.id.ib_edit, 3);
    sViewsWithIds.put(R.id.translucent_layout, 4);
    sViewsWithIds.put(R.id.edit_schedule_content, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  public ActivityWebCreateScheduleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 slots: the root plus the five ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityWebCreateScheduleLayoutBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The casts follow the parent constructor's order: content view (slot 5), the two title
    // buttons (2 and 3), title bar (1), scroll view (4). Swapping slots 2 and 3 would still cast,
    // but each button field would then point at the other button.
    super(bindingComponent, root, 0,
        (MXEditScheduleView) bindings[5],
        (MXThemeTitleBarImageButton) bindings[2],
        (MXThemeTitleBarImageButton) bindings[3],
        (MXThemeTitleBarRelativeLayout) bindings[1],
        (NestedScrollView) bindings[4]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // This layout has no variable ids, so every attempt to set one is refused with false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
