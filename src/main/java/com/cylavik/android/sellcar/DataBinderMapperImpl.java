/*
 * Maps this module's data-binding layouts to their generated binding classes. A static
 * SparseIntArray turns each layout resource id into a small local code. getDataBinder switches on
 * that code and checks the root view's tag before it builds the binding. getLayoutId does the
 * reverse lookup, from tag string to resource id. For layouts not listed here the methods return
 * null or 0, so the runtime can try the mappers that collectDependencies returns.
 */
package com.cylavik.android.sellcar;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.ActivityMainBindingImpl;
import binding.ActivityWebviewBindingImpl;
import binding.DialogPrivacyAgreementBinding;
import binding.DialogWebBinding;
import binding.FragmentDialogBaseBinding;
import binding.LayoutTabItemViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * that the layout does not belong to this mapper.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 2;

  private static final int LAYOUT_DIALOGPRIVACYAGREEMENT = 3;

  private static final int LAYOUT_DIALOGWEB = 4;

  private static final int LAYOUT_FRAGMENTDIALOGBASE = 5;

  private static final int LAYOUT_LAYOUTTABITEMVIEW = 6;

  /**
   * Sized for the six registered layouts; keys are R.layout ids and values are the LAYOUT_
   * constants above.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(6);

  static {
    layoutIds.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    layoutIds.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    layoutIds.put(R.layout.dialog_privacy_agreement, LAYOUT_DIALOGPRIVACYAGREEMENT);
    layoutIds.put(R.layout.dialog_web, LAYOUT_DIALOGWEB);
    layoutIds.put(R.layout.fragment_dialog_base, LAYOUT_FRAGMENTDIALOGBASE);
    layoutIds.put(R.layout.layout_tab_item_view, LAYOUT_LAYOUTTABITEMVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each of the three mappers handles the layouts of another module; the capacity of 3 matches
    // the entries added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jaldarix.camera2library.DataBinderMapperImpl());
    result.add(new com.cylavik.android.sellcar.base.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unknown layoutId maps to 0 and falls through to the null return. Example:
    // R.layout.dialog_web gives 4, so only the dialog_web case runs.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The id says this layout was meant, so a missing tag or a tag other than the exact
      // "layout/<name>_0" string is an exception, not a null result.
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPRIVACYAGREEMENT: {
          if("layout/dialog_privacy_agreement_0".equals(tag)) {
            return new DialogPrivacyAgreementBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_privacy_agreement is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGWEB: {
          if("layout/dialog_web_0".equals(tag)) {
            return new DialogWebBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_web is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIALOGBASE: {
          if("layout/fragment_dialog_base_0".equals(tag)) {
            return new FragmentDialogBaseBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialog_base is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTABITEMVIEW: {
          if("layout/layout_tab_item_view_0".equals(tag)) {
            return new LayoutTabItemViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_tab_item_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and the switch has no cases, so a registered id
      // still returns null once that tag is present.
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
    // The holder class is loaded on first use, so the tag map is built only when getLayoutId is
    // first called. An unknown tag returns 0, the same as a null tag.
    Integer tmpVal = LayoutIdLookup.idsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(6);

    static {
      idsByTag.put("layout/activity_main_0", R.layout.activity_main);
      idsByTag.put("layout/activity_webview_0", R.layout.activity_webview);
      idsByTag.put("layout/dialog_privacy_agreement_0", R.layout.dialog_privacy_agreement);
      idsByTag.put("layout/dialog_web_0", R.layout.dialog_web);
      idsByTag.put("layout/fragment_dialog_base_0", R.layout.fragment_dialog_base);
      idsByTag.put("layout/layout_tab_item_view_0", R.layout.layout_tab_item_view);
    }
  }
}
