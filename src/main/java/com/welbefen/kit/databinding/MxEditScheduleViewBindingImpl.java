/*
 * Finds the root LinearLayout, the text field, the time label and the confirm button in an
 * inflated mx_edit_schedule_view and passes them to the parent binding; nothing else is bound.
 */
package com.welbefen.kit.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXCopyInterceptEditText;

/**
 * Written by hand in place of what the data binding compiler generates: binds the views of
 * mx_edit_schedule_view by their ids. The layout has no variables or expressions.
 */
public class MxEditScheduleViewBindingImpl extends MxEditScheduleViewBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.et_schedule_content, 1);
    sViewsWithIds.put(R.id.tv_schedule_time, 2);
    sViewsWithIds.put(R.id.ib_confirm, 3);
  }

  @NonNull
  private final LinearLayout mboundView0;

  public MxEditScheduleViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 4 slots: the root plus the three ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private MxEditScheduleViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The parent's order is text field (slot 1), button (3), label (2); the 0 says no observable
    // fields are watched, which is why onFieldChange always returns false.
    super(bindingComponent, root, 0,
        (MXCopyInterceptEditText) bindings[1],
        (ImageButton) bindings[3],
        (TextView) bindings[2]);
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
