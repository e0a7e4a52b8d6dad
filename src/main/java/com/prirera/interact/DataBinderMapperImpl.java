/*
 * Maps layout resource ids and layout tags to data binding classes for the widget_heading layout,
 * and passes other lookups to the base adapters mapper from collectDependencies. layoutIdIndexes
 * turns a layout resource id into a local index. getDataBinder checks that index against the root
 * view's tag before it builds a WidgetHeadingBindingImpl. getLayoutId does the reverse lookup from
 * tag string to layout id, and convertBrIdToString turns binding variable ids into names.
 */
package com.prirera.interact;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prirera.interact.databinding.WidgetHeadingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIdIndexes;

  static {
    // Local index 1 stands for widget_heading, so index 0 can mean the layout is not registered
    // here.
    layoutIdIndexes = new SparseIntArray(1);
    layoutIdIndexes.put(R.layout.widget_heading, 1);
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<>(1);

    static {
      layoutIdMap.put("layout/widget_heading_0", R.layout.widget_heading);
    }
  }

  private static class InnerBrLookup {
    static final SparseArray<String> brIds = new SparseArray<>(2);

    static {
      brIds.put(0, "_all");
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for an unregistered id, so a layout from elsewhere falls through
    // to return null.
    int localizedLayoutId = layoutIdIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal the string registered in InnerLayoutIdLookup; any other tag on this
          // layout throws instead of returning null.
          if ("layout/widget_heading_0".equals(tag)) {
            return new WidgetHeadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_heading is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null; for a known layout the first view must carry a tag, yet
    // every path here ends in null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.layoutIdMap.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.brIds.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
