/*
 * Concrete scheme activity that runs the base task check and ignores every Uri.
 */
package cn.sh.ideal.lib.ydl.util.scheme;

import android.net.Uri;

public class SchemeActivity extends AbstractSchemeActivity {

    @Override
    public void process(Uri uri) {

    }
}
