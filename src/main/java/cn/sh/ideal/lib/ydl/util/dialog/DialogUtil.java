/*
 * Groups small settings dialogs that read and write values through SPUtil under fixed keys: server
 * address, device code, page name, a user-type filter and a device filter, plus one shared
 * progress dialog. Each text dialog holds a single EditText, saves the trimmed entry on confirm
 * and then passes it to DialogCallback.onPositive; cancel calls onNegative. The multi-choice
 * dialogs save the whole selection after every tick. Each dialog is shown only while its activity
 * is not finishing. ServiceIp also splits the stored address into host, port and protocol when
 * these are read.
 */
package cn.sh.ideal.lib.ydl.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.sh.ideal.lib.ydl.java.TextUtil;
import cn.sh.ideal.lib.ydl.util.SPUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DialogUtil {
  /**
   * 加载中. */
  public static class Loading {

    /**
     * Only one progress dialog is held. Each showProgress call closes the one still showing before
     * it replaces the reference, so dismissProgress always closes the one on screen.
     */
    private static ProgressDialog progressDialog;

    /**
     * 打开进度条. */
    public static void showProgress(AppCompatActivity act, String text) {
      // The dialog is built, set up and shown on the main looper, so any thread may call this.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          progressDialog = new ProgressDialog(act);
          progressDialog.setMessage(text);
          progressDialog.setCancelable(false);
          progressDialog.show();
        }
      });
    }

    /**
     * 关闭进度条. */
    public static void dismissProgress() {
      // Posted to the main looper like showProgress, so a dismiss queued after a show runs after
      // it and closes that dialog.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }
      });
    }

    /**
     * Returns the last dialog created, which may already be dismissed. It is null until the first
     * posted showProgress has run.
     */
    public static Dialog getDialog() {
      return progressDialog;
    }
  }

  /**
   * 服务器地址配置. */
  public static class ServiceIp {

    public static String getServiceAddress() {
      return SPUtil.get("KEY_SERVICE_ADDRESS", null);
    }

    public static String getServiceAddress(String defaultAddr) {
      return SPUtil.get("KEY_SERVICE_ADDRESS", defaultAddr);
    }

    public static String getServiceApiIp() {
      String addr = getServiceAddress();
      if (addr == null) {
        return null;
      }
      if (addr.startsWith("http")) {//配置中含有协议信息
        String[] sArr1 = addr.split("://");
        // An address that starts with "http" but has no "://" gives null.
        if (sArr1.length > 1) {
          addr = sArr1[1];
        } else {
          return null;
        }
      }
      String[] sArr2 = addr.split(":");
      if (sArr2.length > 0) {
        return sArr2[0];
      }
      return null;
    }

    /**
     * 获取服务Api端口. */
    public static int getServiceApiPort() {
      // Returns -1 when no address is stored and -2 when no host can be taken from it.
      int port = -1;
      String addr = getServiceAddress();
      if (addr == null) {
        return port;
      }
      String ip = getServiceApiIp();
      if (ip == null) {
        port = -2;
        return port;
      }
      String[] subStr = addr.split(ip);
      if (subStr.length <= 1 || !subStr[1].startsWith(":")) {//没有指定端口则采用默认端口
        if ("http".equals(getServiceApiProtocol())) {
          return 80;
        }
        if ("https".equals(getServiceApiProtocol())) {
          return 443;
        }
      }
      return Integer.parseInt(subStr[1].split("/")[0].substring(1));
    }

    public static String getServiceApiProtocol() {
      String addr = getServiceAddress();
      if (addr == null) {
        return null;
      }
      if (addr.startsWith("http")) {//http或https
        return addr.split("://")[0];
      } else {
        return "http";//默认采用http
      }
    }

    /**
     * Adds the scheme so the getters above find one. Entries that TextUtil.isEmpty rejects are
     * stored unchanged.
     */
    public static void saveServiceAddress(String addr) {
      if (!TextUtil.isEmpty(addr)) {
        if (!addr.startsWith("http")) {  //默认http请求
          addr = "http://" + addr;
        }
      }
      SPUtil.save("KEY_SERVICE_ADDRESS", addr);
    }

    public static void show(Activity act, DialogCallback callback) {
      String lastAddr = getServiceAddress();
      show(act, lastAddr, callback);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only its two buttons close
     * it. A given lastAddr is set on one line with the cursor at its end.
     */
    public static void show(Activity act, String lastAddr, DialogCallback callback) {
      final EditText etServiceAddress = new EditText(act);
      etServiceAddress.setInputType(InputType.TYPE_CLASS_TEXT);
      etServiceAddress.setHint("如 http://192.168.1.1:8888/123");
      if (lastAddr != null) {
        etServiceAddress.setText(lastAddr);
        etServiceAddress.setMaxLines(1);
        Editable etext = etServiceAddress.getText();
        Selection.setSelection(etext, lastAddr.length());
      }
      AlertDialog dialog = new AlertDialog.Builder(act)
          .setTitle("请输入服务器地址:")
          .setView(etServiceAddress)
          .setCancelable(false)
          .setNegativeButton("取消", (di, which) -> notifyNegative(callback, di, which))
          .setPositiveButton("确定", (di, which) -> saveAndNotify(
              etServiceAddress, callback, di, which))
          .create();
      if (!act.isFinishing()) {
        dialog.show();
      }
    }

    private static void notifyNegative(DialogCallback callback, DialogInterface di, int which) {
      if (callback != null) {
        callback.onNegative();
      }
    }

    private static void saveAndNotify(EditText etServiceAddress, DialogCallback callback,
        DialogInterface di, int which) {
      String addr = etServiceAddress.getText().toString().trim();
      saveServiceAddress(addr);
      if (callback != null) {
        callback.onPositive(addr);
      }
    }
  }

  /**
   * 设备编号配置. */
  public static class DeviceCode {
    /**
     * The default is "", which show relies on when it takes the length.
     */
    public static String getDeviceCode() {
      return SPUtil.get("KEY_DEVICE_CODE", "");
    }

    public static void saveDeviceCode(String code) {
      SPUtil.save("KEY_DEVICE_CODE", code);
    }

    /**
     * Prefills the stored code with the cursor at its end. Confirm saves the trimmed code before
     * passing it to onPositive.
     */
    public static void show(AppCompatActivity act, DialogCallback callback) {
      String lastString = getDeviceCode();

      final EditText etDeviceCode = new EditText(act);
      etDeviceCode.setInputType(InputType.TYPE_CLASS_TEXT);
      etDeviceCode.setHint("请输入设备编号");
      etDeviceCode.setText(lastString);
      Selection.setSelection(etDeviceCode.getText(), lastString.length());
      AlertDialog dialog = new AlertDialog.Builder(act)
          .setTitle("请输入设备编号")
          .setView(etDeviceCode)
          .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              if (callback != null) {
                callback.onNegative();
              }
            }
          })
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              String code = etDeviceCode.getText().toString().trim();
              saveDeviceCode(code);
              if (callback != null) {
                callback.onPositive(code);
              }
            }
          })
          .create();
      if (!act.isFinishing()) {
        dialog.setCancelable(false);
        dialog.show();
      }
    }
  }

  /**
   * 过滤用户类型. */
  public static class FilterUserType {
    /**
     * LinkedHashMap keeps insertion order, so the four labels take indexes 0 to 3 both in
     * getFilter's array and in the dialog list. The values are the defaults, and only the last is
     * off.
     */
    private static Map<String, Boolean> userTypes = new LinkedHashMap<>();
    static {
      userTypes.put("员工", true);
      userTypes.put("访客", true);
      userTypes.put("黑名单", true);
      userTypes.put("陌生人", false);
    }

    /**
     * Codes 10000, 10001 and 10002 read slots 0 to 2, and any other code reads slot 3. Example:
     * with no saved filter, 10001 gives true and 99 gives false.
     */
    public static boolean needShow(int firm) {
      boolean[] filter = getFilter();
      switch (firm) {
        case 10000:
          return filter[0];
        case 10001:
          return filter[1];
        case 10002:
          return filter[2];
        default:
          return filter[3];
      }
    }

    /**
     * Copies the map's values, in order, into the default array, then returns the saved array
     * instead when one exists.
     */
    public static boolean[] getFilter() {
      boolean[] defaultFilter = new boolean[userTypes.values().size()];
      ArrayList<Boolean> values = new ArrayList<>(userTypes.values());
      for (int i = 0; i < values.size(); i++) {
        defaultFilter[i] = values.get(i);
      }
      boolean[] saved = SPUtil.get("KEY_FILTER_USER_TYPE", boolean[].class);
      return saved == null ? defaultFilter : saved;
    }

    public static void saveFilter(boolean[] filter) {
      SPUtil.save("KEY_FILTER_USER_TYPE", filter);
    }

    public static void show(AppCompatActivity act) {
      boolean[] selected = getFilter();
      Set<String> keySet = userTypes.keySet();
      AlertDialog dialog = new AlertDialog.Builder(act)
          .setMultiChoiceItems(keySet.toArray(new String[0]), selected,
              new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                  // selected is the same array the dialog was given, so it tracks every tick, and
                  // the whole array is saved each time.
                  selected[which] = isChecked;
                  FilterUserType.saveFilter(selected);
                }
              })
          .create();
      if (!act.isFinishing()) {
        dialog.show();
      }
    }
  }

  /**
   * 页面名称配置. */
  public static class PageName {

    public static String getPageName(String def) {
      return SPUtil.get("KEY_PAGE_NAME", def);
    }

    public static void savePageName(String name) {
      SPUtil.save("KEY_PAGE_NAME", name);
    }

    /**
     * The text is prefilled from lastString, not from storage. Unlike the address and device-code
     * dialogs, this one is left cancelable. Confirm writes the trimmed name under the key that
     * savePageName uses.
     */
    public static void show(AppCompatActivity act, String lastString, DialogCallback callback) {
      final EditText etServiceAddress = new EditText(act);
      etServiceAddress.setInputType(InputType.TYPE_CLASS_TEXT);
      if (lastString != null) {
        etServiceAddress.setText(lastString);
        etServiceAddress.setMaxLines(1);
        Editable etext = etServiceAddress.getText();
        Selection.setSelection(etext, lastString.length());
      }
      AlertDialog dialog = new AlertDialog.Builder(act)
          .setTitle("设置页面名称!")
          .setView(etServiceAddress)
          .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              if (callback != null) {
                callback.onNegative();
              }
            }
          })
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              String name = etServiceAddress.getText().toString().trim();
              SPUtil.save("KEY_PAGE_NAME", name);
              if (callback != null) {
                callback.onPositive(name);
              }
            }
          })
          .create();
      if (!act.isFinishing()) {
        dialog.show();
      }
    }
  }

  /**
   * 过滤设备. */
  public static class FilterDevice {
    /**
     * 全部设备列表. */
    public static List<Device> mAllDeviceList;

    /**
     * Display names in the same order as mAllDeviceList, so dialog row i is device i.
     */
    private static ArrayList<String> deviceNames;
    /**
     * 显示的设备. */
    public static Set<String> mShowDevice = new HashSet<>();
    /**
     * 上次筛选结果. */
    public static boolean[] sArLastShow;

    public static Set<String> getShowDevice() {
      // Returns the saved ids of the ticked devices, or null when none are saved.
      List<String> saved = SPUtil.getList("KEY_LAST_ARRAY_SHOW", String.class);
      return saved == null ? null : new HashSet<>(saved);
    }

    public static void show(AppCompatActivity act, List<Device> data) {
      if (data == null)
        return;
      // These static fields are replaced on every call, and the click listener reads
      // mAllDeviceList, so it must be the list this dialog shows.
      mAllDeviceList = data;
      deviceNames = new ArrayList<>();
      sArLastShow = new boolean[data.size()];
      Set<String> saved = getShowDevice();
      // Falls back to the set kept in memory when nothing is saved.
      mShowDevice = saved == null ? mShowDevice : saved;
      // A row is ticked when its device id is in mShowDevice. Example: with ids "a", "b" and "c"
      // and a saved set {"c"}, sArLastShow becomes false, false, true.
      for (int i = 0, len = mAllDeviceList.size(); i < len; i++) {
        Device fDevice = mAllDeviceList.get(i);
        deviceNames.add(fDevice.getName());
        if (mShowDevice != null) {
          for (String recoveryDeviceId : mShowDevice) {
            if (recoveryDeviceId.equals(fDevice.getId())) {
              sArLastShow[i] = true;
            }
          }
        }
      }
      AlertDialog dialog = new AlertDialog.Builder(act)
          .setMultiChoiceItems(deviceNames.toArray(new String[0]), sArLastShow,
              new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                  // Choices are kept by device id rather than by row, so a saved set still matches
                  // when the list order changes.
                  String deviceId = mAllDeviceList.get(i).getId();
                  if (mShowDevice == null) {
                    mShowDevice = new HashSet();
                  }
                  if (b) {
                    mShowDevice.add(deviceId);
                  } else {
                    mShowDevice.remove(deviceId);
                  }
                  SPUtil.save("KEY_LAST_ARRAY_SHOW", mShowDevice);
                }
              })
          .create();
      if (!act.isFinishing()) {
        dialog.show();
      }
    }

    /**
     * Only id and name carry SerializedName tags, binding them to the JSON keys "id" and "name";
     * location has no tag.
     */
    public static class Device {

      @SerializedName("id")
      private String id;
      @SerializedName("name")
      private String name;
      private String location;
      public Device(String name, String id) {
        this.name = name;
        this.id = id;
      }

      public String getId() {
        return id;
      }

      public String getLocation() { return location; }

      public String getName() {
        return name;
      }

      public void setId(String id) {
        this.id = id;
      }

      public void setLocation(String location) { this.location = location; }

      public void setName(String name) {
        this.name = name;
      }
    }
  }
}
