/*
 * Renders a throwable's printed stack trace, with any causes, into a string through an in-memory
 * writer.
 */
package cn.sh.ideal.lib.ydl.java;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtil {

    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

}
