/*
 * Chooses the generated binding class for an inflated view from its layout resource id and root
 * tag, covering four layouts. A layout id is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a
 * local index from 1 to 4. The view's tag must then equal that layout's "layout/<name>_0" string,
 * and only then is the binding built. InnerLayoutIdLookup runs the reverse direction for
 * getLayoutId, InnerBrLookup names binding ids, and layouts missing from the tables give null or
 * 0.
 */
package com.welbefen.kit;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.welbefen.kit.databinding.ActivityCreateScheduleLayoutBindingImpl;
import com.welbefen.kit.databinding.ActivityWebCreateScheduleLayoutBindingImpl;
import com.welbefen.kit.databinding.MxDialogFragmentDateChoiseBindingImpl;
import com.welbefen.kit.databinding.MxEditScheduleViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is kept
   * to mean the layout has no binding here.
   */
  private static final int LAYOUT_ACTIVITYCREATESCHEDULELAYOUT = 1;

  private static final int LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT = 2;

  private static final int LAYOUT_MXDIALOGFRAGMENTDATECHOISE = 3;

  private static final int LAYOUT_MXEDITSCHEDULEVIEW = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_schedule_layout, LAYOUT_ACTIVITYCREATESCHEDULELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_create_schedule_layout, LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_dialog_fragment_date_choise, LAYOUT_MXDIALOGFRAGMENTDATECHOISE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_edit_schedule_view, LAYOUT_MXEDITSCHEDULEVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.mx_edit_schedule_view gives 4, while any other layout id gives 0 and
    // goes straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag throws rather than returning null, since the switch
      // below can only pick a binding by comparing the tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATESCHEDULELAYOUT: {
          // The tag must match exactly; a tag from another layout or a different suffix lands on
          // the IllegalArgumentException below.
          if("layout/activity_create_schedule_layout_0".equals(tag)) {
            return new ActivityCreateScheduleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_schedule_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT: {
          if("layout/activity_web_create_schedule_layout_0".equals(tag)) {
            return new ActivityWebCreateScheduleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_create_schedule_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MXDIALOGFRAGMENTDATECHOISE: {
          if("layout/mx_dialog_fragment_date_choise_0".equals(tag)) {
            return new MxDialogFragmentDateChoiseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_dialog_fragment_date_choise is invalid. Received: " + tag);
        }
        case  LAYOUT_MXEDITSCHEDULEVIEW: {
          if("layout/mx_edit_schedule_view_0".equals(tag)) {
            return new MxEditScheduleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_edit_schedule_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; once it is present, nothing here builds a binding
      // and control reaches the null return.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The holder class is initialised on first use, which fills the map then; for example
    // "layout/mx_edit_schedule_view_0" yields R.layout.mx_edit_schedule_view.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so every id except 0, which maps to "_all",
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_create_schedule_layout_0", R.layout.activity_create_schedule_layout);
      sKeys.put("layout/activity_web_create_schedule_layout_0", R.layout.activity_web_create_schedule_layout);
      sKeys.put("layout/mx_dialog_fragment_date_choise_0", R.layout.mx_dialog_fragment_date_choise);
      sKeys.put("layout/mx_edit_schedule_view_0", R.layout.mx_edit_schedule_view);
    }
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }
}
