/*
 * Finds this app's task through the ActivityManager from SystemServiceUtil, reads its root or top
 * activity, and brings it to the front. Each lookup picks a route by API level: newer systems read
 * the first entry of getAppTasks, and older ones scan up to five running tasks for one whose
 * activity is in the caller's package. No state is shared. moveToFront depends on currentTaskId,
 * while moveToFrontV21 uses AppTask directly.
 */
package cn.sh.ideal.lib.ydl.util.apptask;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.sh.ideal.lib.ydl.util.service.SystemServiceUtil;

import java.util.List;

public class AppTaskHelper {

  /**
   * Returns the id of this app's task, or -1 if no running task's top activity is in this package.
   * From API 21 the first AppTask is used, and -1 returned when the app has none; below that, up
   * to five running tasks are scanned.
   */
  private static int currentTaskId(Context context) {
    ActivityManager manager = SystemServiceUtil.getActivityManager();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      List<ActivityManager.AppTask> tasks = manager.getAppTasks();
      if (tasks.size() == 0) {
        return -1;
      }
      ActivityManager.AppTask task = tasks.get(0);
      ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
      // RecentTaskInfo exposes the task id as taskId from API 29; before that, the id field is
      // read.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        return taskInfo.taskId;
      } else {
        return taskInfo.id;
      }
    }
    // getRunningTasks lists the most recent tasks first, so the first match among the five is this
    // package's newest task.
    List<ActivityManager.RunningTaskInfo> taskInfoList = manager.getRunningTasks(5);
    for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
      if (taskInfo.topActivity == null) continue;
      String packageName = context.getPackageName();
      String taskPackageName = taskInfo.topActivity.getPackageName();
      if (packageName.equals(taskPackageName)) {
        return taskInfo.id;
      }
    }
    return -1;
  }

  /**
   * Returns the root activity of this app's task, or null. From API 23 the first AppTask's
   * baseActivity is returned as it is, with no fallback. Below API 23, including 21 and 22 where
   * currentTaskId already uses AppTask, the running-task scan matches on the base activity's
   * package.
   */
  public static ComponentName getTaskBase(Context context) {
    final ActivityManager manager = SystemServiceUtil.getActivityManager();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<ActivityManager.AppTask> tasks = manager.getAppTasks();
      if (tasks.size() > 0) {
        ActivityManager.AppTask task = tasks.get(0);
        ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
        return taskInfo.baseActivity;
      }
    } else {
      List<ActivityManager.RunningTaskInfo> taskInfoList = manager.getRunningTasks(5);

      for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
        if (taskInfo.baseActivity == null) continue;
        String packageName = context.getPackageName();
        String taskPackageName = taskInfo.baseActivity.getPackageName();
        if (packageName.equals(taskPackageName)) {
          return taskInfo.baseActivity;
        }
      }
    }
    return null;
  }

  /**
   * Returns the top activity of this app's task, or null. From API 23 an empty AppTask list
   * returns null at once. A null topActivity from the first AppTask instead falls through to the
   * running-task scan that older systems use.
   */
  public static ComponentName getTaskTop(Context context) {
    final ActivityManager manager = SystemServiceUtil.getActivityManager();
    ComponentName topActivity = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<ActivityManager.AppTask> tasks = manager.getAppTasks();
      if (tasks.size() == 0) {
        return null;
      }
      ActivityManager.AppTask task = tasks.get(0);
      ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
      topActivity = taskInfo.topActivity;
    }

    if (topActivity == null) {
      List<ActivityManager.RunningTaskInfo> taskInfoList = manager.getRunningTasks(5);

      for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
        if (taskInfo.topActivity == null) continue;
        String packageName = context.getPackageName();
        String taskPackageName = taskInfo.topActivity.getPackageName();
        if (packageName.equals(taskPackageName)) {
          return taskInfo.topActivity;
        }
      }
    }
    return topActivity;
  }

  /**
   * 将当前应用的任务栈移到前台. */
  public static void moveToFront(Context context) {
    // MOVE_TASK_WITH_HOME also brings the home activity along behind the task. The id may be -1
    // when currentTaskId finds no task.
    SystemServiceUtil.getActivityManager().moveTaskToFront(currentTaskId(context), ActivityManager.MOVE_TASK_WITH_HOME);
  }

  /**
   * 通过 AppTask 将当前应用的任务栈移到前台. */
  public static void moveToFrontV21(Context context) {
    // Does nothing when the app has no AppTask.
    List<ActivityManager.AppTask> tasks = SystemServiceUtil.getActivityManager().getAppTasks();
    if (tasks.size() > 0) {
      ActivityManager.AppTask task = tasks.get(0);
      task.moveToFront();
    }
  }

}
