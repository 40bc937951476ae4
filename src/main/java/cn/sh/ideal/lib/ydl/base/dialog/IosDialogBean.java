/*
 * Holds the title, content and two button labels for the iOS-style dialog, and keeps two display
 * flags in step with the labels. Each label setter recomputes both flags from the current pair of
 * labels.
 */
package cn.sh.ideal.lib.ydl.base.dialog;

import android.text.TextUtils;

public class IosDialogBean {
    private CharSequence content;
    private String leftName;
    private String rightName;
    private String title;
    /**
     * Before any label setter runs, both flags are true; after one has run, the two are always
     * opposite.
     */
    private boolean hideAllButton = true;
    private boolean showLine = true;

    public CharSequence getContent() {
        return content;
    }

    public String getLeftName() {
        return leftName;
    }

    public String getRightName() {
        return rightName;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHideAllButton() {
        return hideAllButton;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setLeft(String leftName) {
        this.leftName = leftName;
        // Example: setLeft("OK") while rightName is still null gives hideAllButton false and
        // showLine true; if both labels are empty, the flags are true and false.
        hideAllButton = TextUtils.isEmpty(leftName) && TextUtils.isEmpty(rightName);
        showLine = !TextUtils.isEmpty(leftName) || !TextUtils.isEmpty(rightName);
    }

    public void setRight(String rightName) {
        this.rightName = rightName;
        hideAllButton = TextUtils.isEmpty(leftName) && TextUtils.isEmpty(rightName);
        showLine = !TextUtils.isEmpty(leftName) || !TextUtils.isEmpty(rightName);
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
