/*
 * Routes data-binding lookups for this module, which maps no layouts of its own: both
 * getDataBinder overloads end in null after a tag check, getLayoutId resolves names through an
 * empty map, and collectDependencies returns the two other mappers that the framework also
 * consults.
 */
package com.jaldarix.camera2library;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.cylavik.android.sellcar.base.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // tagRequiredLayouts is created with no entries and nothing adds any, so get returns 0, the
    // tag check never throws, and every layout id yields null.
    if (tagRequiredLayouts.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // A null or empty array returns null before view[0] is read.
    if (view == null || view.length == 0) {
      return null;
    }
    if (tagRequiredLayouts.get(layoutId) > 0) {
      if (view[0].getTag() == null) {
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
    // idsByName is empty, so any tag maps to 0, the same result as a null tag.
    Integer tmpVal = DataBinderIdMap.idsByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class DataBinderIdMap {
    static final HashMap<String, Integer> idsByName = new HashMap<String, Integer>(0);
  }
}
