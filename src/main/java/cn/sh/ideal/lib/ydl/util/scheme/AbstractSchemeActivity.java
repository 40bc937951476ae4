/*
 * Base activity for Uri-driven entry: on creation it checks whether the task's root activity is
 * one of its own subclasses, stores the answer, then passes the intent's data Uri to the
 * subclass's process method. A new intent replaces the stored one and recreates the activity, so
 * process is only ever called from onCreate.
 */
package cn.sh.ideal.lib.ydl.util.scheme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.sh.ideal.lib.ydl.util.apptask.AppTaskHelper;

public abstract class AbstractSchemeActivity extends Activity {

    // true = 任务栈的根Activity不是 AbstractSchemeActivity 的子类(即从App内部打开)
    private boolean inApp = false;

    protected boolean isInApp() {
        return inApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the task base is null, or its class can't be loaded, inApp stays false.
        ComponentName baseComponentName = AppTaskHelper.getTaskBase(AbstractSchemeActivity.this);
        if (baseComponentName != null) {
            Class baseActivityClass = null;
            try {
                baseActivityClass = Class.forName(baseComponentName.getClassName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // For example, a root that is SchemeActivity or AbstractSchemeActivity itself makes
            // isAssignableFrom true, so inApp stays false.
            if (baseActivityClass != null && !AbstractSchemeActivity.class.isAssignableFrom(baseActivityClass)) {
                inApp = true;
            }
        }

        process(getIntent().getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent时重建Activity，重新走 onCreate 处理新的Uri
        setIntent(intent);
        // recreate runs onCreate again, which reads the data Uri from the intent set just above.
        recreate();
    }

    /**
     * 处理传递过来的Uri
     */
    public abstract void process(Uri uri);

}
