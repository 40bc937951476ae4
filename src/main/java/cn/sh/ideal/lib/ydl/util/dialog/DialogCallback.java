/*
 * Callback for input dialogs: the entered text on confirm, and an optional cancel hook.
 */
package cn.sh.ideal.lib.ydl.util.dialog;

public abstract class DialogCallback {
  protected abstract void onPositive(String oper);
  protected void onNegative() {}
}
