/*
 * Launches the system share chooser for text, an image or email, and can narrow the offered apps
 * with a bit mask. A mask of 0 or FLAG_ALL gives the plain chooser. Otherwise buildShareIntents
 * queries the apps that accept the share intent and keeps those the mask selects. It then adds SMS
 * and mail handlers when their bits are set, drops one hard-coded package, and wraps each
 * remaining app as a labeled intent aimed at that exact activity. These intents are handed to a
 * chooser as its initial intents.
 */
package cn.sh.ideal.lib.ydl.util.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemShareUtil {

    /**
     * Every non-sign bit set. Callers passing this value (or 0) get the unfiltered chooser.
     */
    public static final int FLAG_ALL = 0X7FFFFFFF;

    /**
     * 包含短信
     */
    public static final int FLAG_SMS = 1 << 0;
    /**
     * 包含邮件
     */
    public static final int FLAG_MAIL = 1 << 1;

    /**
     * 包含微信
     */
    public static final int FLAG_WECHAT = 1 << 2;
    /**
     * 仅朋友圈的微信
     */
    public static final int FLAG_WECHAT_ONLY_FRIEND = 1 << 3;

    /**
     * 包含微博
     */
    public static final int FLAG_WEIBO = 1 << 4;


    /**
     * 构造一个分享器
     *
     * @param intent 原始Intent
     * @return 生成的分享Intent的集合
     */
    private static List<Intent> buildShareIntents(Context context, Intent intent, int shareFlag) {
        // Copies the caller's intent so the labeled intents built from it don't share the caller's
        // object. The mask only filters this query's results. SMS and mail handlers come from
        // separate ACTION_SENDTO queries and are not checked against the original intent's type.
        Intent originalIntent = new Intent(intent);
        // Despite the raw types, intentList holds ResolveInfo entries and targetedShareIntents
        // holds the LabeledIntents built from them.
        List targetedShareIntents = new ArrayList<Intent>();
        List intentList = new ArrayList();
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(originalIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            // With a selective mask, an app is kept only if it matches the highest-priority app
            // bit present. A mask with only FLAG_SMS or FLAG_MAIL keeps none of these results.
            // Example: FLAG_SMS | FLAG_WEIBO (0b10001) keeps the two packages in the last branch
            // here, and every SMS handler is added below.
            if (shareFlag != 0 && (shareFlag & FLAG_ALL) != FLAG_ALL) {
                // 只按优先级最高的一个标志过滤: 微信 > 仅朋友圈的微信 > 微博
                if ((shareFlag & FLAG_WECHAT) == FLAG_WECHAT) {
                    if ("com.tencent.mm".equals(packageName)) {
                        intentList.add(info);
                    }
                } else if ((shareFlag & FLAG_WECHAT_ONLY_FRIEND) == FLAG_WECHAT_ONLY_FRIEND) {
                    if ("com.tencent.mm".equals(packageName) && "com.tencent.mm.ui.tools.ShareImgUI".equals(info.activityInfo.name)) {
                        intentList.add(info);
                    }
                } else if ((shareFlag & FLAG_WEIBO) == FLAG_WEIBO) {
                    if ("com.sina.weibo".equals(packageName) || "com.tencent.WBlog".equals(packageName)) {
                        intentList.add(info);
                    }
                }
            } else {
                intentList.add(info);
            }
        }

        //包含短信
        PackageManager pms = context.getPackageManager();
        // Nothing removes duplicates, so an app found by both this query and the one above gets
        // two entries.
        if ((shareFlag & FLAG_SMS) == FLAG_SMS) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:"));
            List<ResolveInfo> resList = pms.queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            intentList.addAll(resList);
        }

        //包含邮件
        if ((shareFlag & FLAG_MAIL) == FLAG_MAIL) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            List<ResolveInfo> resList = pms.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            intentList.addAll(resList);
        }

        // the main thing to do is filter unwanted
        Iterator iter = intentList.iterator();
        // Removes one hard-coded package from every result, including those added by the SMS and
        // mail queries. The Iterator's remove lets the list shrink while it is being walked.
        while (iter.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) iter.next();
            String packageName = resolveInfo.activityInfo.packageName;
            if ("com.baidu.netdisk".equals(packageName)) {
                iter.remove();
            }
        }

        iter = intentList.iterator();
        while (iter.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) iter.next();
            String packageName = resolveInfo.activityInfo.packageName;
            // Each entry reuses the copied intent's action, type and extras, labeled with the
            // target's label resource and icon. setComponent pins the entry to that one activity.
            Intent targetedShareIntent = new LabeledIntent(originalIntent, packageName, resolveInfo.labelRes, resolveInfo.icon);
            targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
            targetedShareIntents.add(targetedShareIntent);
        }

        return targetedShareIntents;
    }

    /**
     * Emails all the specified important content.
     *
     * @param context  context
     * @param title    title
     * @param subject  email subject
     * @param content  content to be emailed
     * @param receiver email receiver
     */
    public static void share2Mail(final Context context, final String title,
                                  final String subject, final String content, final String... receiver) {
        // A mailto: SENDTO intent means only mail apps answer. The receivers go into EXTRA_EMAIL
        // as a String array, which is empty when none are passed.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, receiver);

        sendIntent.setData(Uri.parse("mailto:"));

        // An empty or null title falls back to the default chooser heading.
        context.startActivity(Intent.createChooser(sendIntent,
                TextUtils.isEmpty(title) ? "分享到" : title));
    }

    /**
     * Shares all the specified important content.
     *
     * @param context     context
     * @param imageFile   image file which need to share
     * @param excludeFlag filter for share apps
     */
    public static void shareImage(final Context context, final File imageFile, final int excludeFlag) {
        // A missing file is only logged, and nothing is launched.
        if (!imageFile.exists()) {
            Log.e("SystemShareUtil", "shareImage--------" + imageFile.getPath() + "-------文件不存在");
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The app's file provider serves the image under the authority its manifest gives it.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".dhprovider", imageFile));
        // The receiving app needs this read grant because the image reaches it as a provider
        // content Uri, not as a file path.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (excludeFlag == 0 || excludeFlag == FLAG_ALL) {
            context.startActivity(Intent.createChooser(shareIntent, "分享到"));
        } else {
            List targetShareIntents = buildShareIntents(context, shareIntent, excludeFlag);

            // The chooser wraps an empty intent, so the entries it shows come from the labeled
            // intents passed as EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(new Intent(), "分享到");
            chooserIntent
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
            context.startActivity(chooserIntent);
        }
    }

    /**
     * Shares all the specified important content.
     *
     * @param context        context
     * @param msg            text message
     * @param textTitle      title for text
     * @param exludeShareApp filter for share apps
     */
    public static void shareText(Context context, String textTitle, String msg, int exludeShareApp) {
        // Same flow as shareImage, but for a text/plain intent carrying a subject and a body. The
        // chooser is built in either branch and launched once at the end.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, textTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.setType("text/plain");

        Intent chooserIntent = null;
        if (exludeShareApp == 0 || exludeShareApp == FLAG_ALL) {
            chooserIntent = Intent.createChooser(shareIntent, "分享到");
        } else {
            List<Intent> targetedShareIntents = buildShareIntents(context, shareIntent, exludeShareApp);

            chooserIntent = Intent.createChooser(new Intent(), "分享到");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
        }

        context.startActivity(chooserIntent);
    }

}
