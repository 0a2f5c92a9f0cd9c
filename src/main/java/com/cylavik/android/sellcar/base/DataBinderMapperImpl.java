/*
 * Resolves three shared base layouts to their binding classes for the data-binding runtime.
 * Resource ids are mapped through a SparseIntArray to local codes 1 to 3. getDataBinder checks the
 * root view's tag against the single expected string for each layout before it constructs the
 * binding. getLayoutId maps a tag back to its resource id. Ids and tags outside these three give
 * null or 0, which leaves them to the dependency mappers.
 */
package com.cylavik.android.sellcar.base;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import basebinding.DialogConfirmLayoutBinding;
import basebinding.LayoutToastShellViewBinding;
import basebinding.TitleBarBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DIALOGCONFIRMLAYOUT = 1;

  private static final int LAYOUT_LAYOUTTOASTSHELLVIEW = 2;

  private static final int LAYOUT_TITLEBAR = 3;

  /**
   * SparseIntArray returns 0 for absent keys, which is why the codes begin at 1.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    layoutIds.put(R.layout.dialog_confirm_layout, LAYOUT_DIALOGCONFIRMLAYOUT);
    layoutIds.put(R.layout.layout_toast_shell_view, LAYOUT_LAYOUTTOASTSHELLVIEW);
    layoutIds.put(R.layout.title_bar, LAYOUT_TITLEBAR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists three further mappers whose layouts this module depends on; the capacity of 3 matches
    // the entries added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torsavex.awesome.uc.login.impl.jiguang.custom.DataBinderMapperImpl());
    result.add(new com.torsavex.awesome.uc.ui.cylavik.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A registered id with an untagged view throws instead of returning null. A wrong tag throws
      // IllegalArgumentException naming the layout and the tag received.
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGCONFIRMLAYOUT: {
          if("layout/dialog_confirm_layout_0".equals(tag)) {
            return new DialogConfirmLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirm_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOASTSHELLVIEW: {
          if("layout/layout_toast_shell_view_0".equals(tag)) {
            return new LayoutToastShellViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_toast_shell_view is invalid. Received: " + tag);
        }
        case  LAYOUT_TITLEBAR: {
          // Example: title_bar inflated with the tag "layout/title_bar_0" yields a
          // TitleBarBindingImpl, and any other tag throws.
          if("layout/title_bar_0".equals(tag)) {
            return new TitleBarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for title_bar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return null. The switch below has no cases, so a known id returns null
    // once the first view's tag check passes.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Touching LayoutIdLookup here runs its static block the first time, so the map is built on
    // demand; a tag that is not in it gives 0.
    Integer tmpVal = LayoutIdLookup.idsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(3);

    static {
      idsByTag.put("layout/dialog_confirm_layout_0", R.layout.dialog_confirm_layout);
      idsByTag.put("layout/layout_toast_shell_view_0", R.layout.layout_toast_shell_view);
      idsByTag.put("layout/title_bar_0", R.layout.title_bar);
    }
  }
}
