/*
 * Resolves data binding for this module's single bound layout, dialog_cm_ios. Layout ids and view
 * tags are mapped to DialogCmIosBindingImpl, and binding variable ids are mapped to names. The
 * base adapters mapper is chained as a dependency. The static tables must agree: index 1 in
 * layoutIds matches case 1, and the tag checked in getDataBinder matches the key in layoutIdMap.
 */
package cn.sh.ideal.lib.ydl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.sh.ideal.lib.ydl.databinding.DialogCmIosBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 对 lib 模块下的 dataBinding 变量获取实现
 *
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps the layout resource id to a local index. SparseIntArray returns 0 for unknown ids, which
   * is why lookups test for a value above 0.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.dialog_cm_ios, 1);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Chains the base adapters mapper so its binding variables are resolved as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Unknown ids give null from the SparseArray.
    String localVal = InnerBrLookup.brNames.get(localId);
    return localVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // A tagged view whose tag is not this exact string is rejected with an exception, not
          // passed over.
          if ("layout/dialog_cm_ios_0".equals(tag)) {
            return new DialogCmIosBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_cm_ios is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for a multi-root view this returns null once the tag check passes.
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
    // Null and unknown tags both give 0.
    Integer tmpVal = InnerLayoutIdLookup.layoutIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> brNames = new SparseArray<String>(3);
    static {
      brNames.put(0, "_all");
      brNames.put(1, "data");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(1);

    static {
      layoutIdMap.put("layout/dialog_cm_ios_0", R.layout.dialog_cm_ios);
    }
  }
}
