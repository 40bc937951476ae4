/*
 * Opens the Android share sheet for plain text or an image file. With flag 0 or FLAG_ALL, the
 * system chooser lists every matching app. Any other flag builds an explicit list of targets via
 * getCustomIntentList and passes it as the chooser's initial intents. In that list, FLAG_SMS and
 * FLAG_MAIL add apps, while FLAG_WECHAT, FLAG_WECHAT_ONLY_FRIEND and FLAG_WEIBO filter apps that
 * accept the share itself.
 */
package com.weldenor.browser.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeldenorShareUtil {

    /**
     * 普通正常分享
     */
    public static void shareText(Context context, String title, String text, int flag) {
        Intent normalIntent = new Intent();
        normalIntent.setAction(Intent.ACTION_SEND);
        normalIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        normalIntent.putExtra(Intent.EXTRA_TEXT, text);
        normalIntent.setType("text/plain");

        // Any nonzero flag other than FLAG_ALL, even one with no known bit set, takes the filtered
        // path; an empty list then gives a chooser with no initial targets.
        if(flag != 0 && flag != FLAG_ALL) {
            List<Intent> intentList = getCustomIntentList(context, normalIntent, flag);

            // The chooser wraps an empty Intent, so the offered targets come from
            // EXTRA_INITIAL_INTENTS and not from a new query.
            Intent chooser = Intent.createChooser(new Intent(), "分享到");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
            if(!(context instanceof Activity)) {
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);

        }else {
            if(!(context instanceof Activity)) {
                normalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Copying normalIntent's flags onto the chooser carries FLAG_ACTIVITY_NEW_TASK, needed
            // when starting from a non-Activity context.
            context.startActivity(Intent.createChooser(normalIntent, "分享到").setFlags(normalIntent.getFlags()));
        }
    }

    /**
     * 普通正常分享
     */
    public static void shareImage(Context context, File file, int flag) {
        if(!file.exists()) {
            Log.e(TAG, "shareImage--------"+file.getPath()+"-------文件不存在");
            return;
        }
        Intent normalIntent = new Intent();
        normalIntent.setAction(Intent.ACTION_SEND);
        normalIntent.setType("image/*");

        // The app's file provider serves the image under the authority its manifest gives it.
        normalIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".dhprovider", file));
        // Lets the receiving app read the content URI. The flag survives into the custom targets
        // because they are built by copying normalIntent.
        normalIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(flag != 0 && flag != FLAG_ALL) {
            List<Intent> intentList = getCustomIntentList(context, normalIntent, flag);

            Intent chooser = Intent.createChooser(new Intent(), "分享到");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
            if(!(context instanceof Activity)) {
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }else {
            if(!(context instanceof Activity)) {
                // addFlags here, unlike setFlags in shareText, keeps the read grant alongside the
                // new-task flag, and both are then copied onto the chooser.
                normalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(Intent.createChooser(normalIntent, "分享到").setFlags(normalIntent.getFlags()));
        }

    }

    /**
     * Collects resolved activities, drops those from one excluded package, and turns each into a
     * LabeledIntent aimed at that exact activity. Each target gets the share intent itself, even
     * when it was found through an SMS or mail query. Nothing removes duplicates, so an app found
     * by two queries is listed twice.
     */
    private static List<Intent> getCustomIntentList(Context context, Intent normalIntent, int flag) {
        Intent baseIntent = new Intent(normalIntent);
        List<Intent> intentList = new ArrayList<>();
        List<ResolveInfo> resInfo = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = info.activityInfo.packageName;

            // Only the first matching test in this chain applies: FLAG_WECHAT | FLAG_WEIBO (0x14)
            // keeps only the FLAG_WECHAT package. (flag & FLAG_ALL) == FLAG_ALL needs all 31 low
            // bits set.
            if(flag == 0 || (flag & FLAG_ALL) == FLAG_ALL) {
                resInfo.add(info);
            }else if((flag & FLAG_WECHAT) == FLAG_WECHAT){
                if("com.tencent.mm".equals(packageName)) {
                    resInfo.add(info);
                }
            }else if((flag & FLAG_WECHAT_ONLY_FRIEND) == FLAG_WECHAT_ONLY_FRIEND) {
                if("com.tencent.mm".equals(packageName) && "com.tencent.mm.ui.tools.ShareImgUI".equals(info.activityInfo.name)) {
                    resInfo.add(info);
                }
            }else if((flag & FLAG_WEIBO) == FLAG_WEIBO) {
                if( "com.sina.weibo".equals(packageName) || "com.tencent.WBlog".equals(packageName)) {
                    resInfo.add(info);
                }
            }
        }


        PackageManager pM = context.getPackageManager();
        // SMS and mail are checked independently of the chain above. For example, FLAG_SMS |
        // FLAG_MAIL (0x3) matches no branch in the first loop, so the list holds only SMS and mail
        // handlers.
        if ((flag & FLAG_SMS) == FLAG_SMS) {
            Intent extraShare = new Intent(Intent.ACTION_SENDTO);
            extraShare.setData(Uri.parse("smsto:"));
            resInfo.addAll(pM.queryIntentActivities(extraShare, PackageManager.MATCH_DEFAULT_ONLY));
        }

        if ((flag & FLAG_MAIL) == FLAG_MAIL) {
            Intent extraShare = new Intent(Intent.ACTION_SENDTO);
            extraShare.setData(Uri.parse("mailto:"));
            resInfo.addAll(pM.queryIntentActivities(extraShare, PackageManager.MATCH_DEFAULT_ONLY));

        }

        for(Iterator<ResolveInfo> iterator = resInfo.iterator();iterator.hasNext();) {
            if("com.baidu.netdisk".equals(iterator.next().activityInfo.packageName)) {
                iterator.remove();
            }
        }



        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;

            // Keeps each app's own label and icon in the chooser, and the explicit component sends
            // the share straight to that activity.
            Intent intent = new LabeledIntent(baseIntent, packageName, info.labelRes, info.icon);

            ComponentName componentName = new ComponentName(packageName, info.activityInfo.name);
            intent.setComponent(componentName);

            intentList.add(intent);


        }
        return intentList;
    }


    /**
     * Every bit but the sign bit is set, so it contains each single-bit flag below; callers
     * combine those flags with OR.
     */
    public static final int FLAG_ALL = 0x7fffffff;
    public static final int FLAG_SMS = 0x00000001;
    public static final int FLAG_MAIL = 0x00000002;

    public static final int FLAG_WECHAT = 0x00000004;
    public static final int FLAG_WECHAT_ONLY_FRIEND = 0x00000008;
    public static final int FLAG_WEIBO = 0x00000010;


    private static final String TAG = "SystemShareUtil";
}
