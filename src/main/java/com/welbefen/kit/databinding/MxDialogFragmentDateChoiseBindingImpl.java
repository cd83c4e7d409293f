/*
 * Finds the root LinearLayout and the five option rows in an inflated
 * mx_dialog_fragment_date_choise and passes them to the parent binding; no data is bound, so the
 * update hooks are empty.
 */
package com.welbefen.kit.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;

/**
 * Written by hand in place of what the data binding compiler generates: binds the rows of
 * mx_dialog_fragment_date_choise by their ids. The layout has no variables or expressions.
 */
public class MxDialogFragmentDateChoiseBindingImpl extends MxDialogFragmentDateChoiseBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ll_today, 1);
    sViewsWithIds.put(R.id.ll_tomorrow, 2);
    sViewsWithIds.put(R.id.ll_next_monday, 3);
    sViewsWithIds.put(R.id.ll_select_time, 4);
    sViewsWithIds.put(R.id.ll_clear_time, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  public MxDialogFragmentDateChoiseBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 slots: the root in slot 0 and the rows in slots 1 to 5, as mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private MxDialogFragmentDateChoiseBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // All five rows are LinearLayouts, so a mixed-up slot here still casts and wires the wrong
    // row; the parent's order is ll_clear_time (5), ll_next_monday (3), ll_select_time (4),
    // ll_today (1), ll_tomorrow (2).
    super(bindingComponent, root, 0,
        (LinearLayout) bindings[5],
        (LinearLayout) bindings[3],
        (LinearLayout) bindings[4],
        (LinearLayout) bindings[1],
        (LinearLayout) bindings[2]);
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
