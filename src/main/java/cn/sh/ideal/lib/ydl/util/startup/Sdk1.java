/*
 * Keeps an application Context in a static field set by init, and offers a lazily created
 * singleton whose printApplicationName logs that context's package name at error level. init must
 * run before printApplicationName, which reads the field directly.
 */
package cn.sh.ideal.lib.ydl.util.startup;

import android.content.Context;
import android.util.Log;

public class Sdk1 {
    private static Context appContext;
    private static  volatile Sdk1 instance;

    private Sdk1()
    {

    }

    public static Sdk1 getInstance()
    {
        // Double-checked locking: the volatile field lets the unsynchronized check see a fully
        // built object, and the second check inside the lock stops two threads from each creating
        // one.
        if(instance==null)
            synchronized (Sdk1.class){
                if(instance==null)
                    instance=new Sdk1();
            }

        return instance;

    }

    public static void init(Context context)
    {
        appContext=context;
        Log.e("Sdk1", "Sdk1 is initialized");
    }

    public void printApplicationName() {
        Context context = appContext;
        String packageName = context.getPackageName();
        Log.e("Sdk1", packageName);


    }
}
