/*
 * Shows a modal spinner dialog with an optional message line under it. The message survives
 * recreation: onSaveInstanceState stores it and onCreateDialog reads it back before building the
 * view. Once the dialog exists, its window background is made transparent, so only the inflated
 * layout's own background shows.
 */
package cn.sh.ideal.lib.ydl.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.java.TextUtil;

public class LoadingDialogFragment extends DialogFragment {
    /**
     * Null or empty hides the text line and shows the spinner alone.
     */
    public String message;

    /**
     * Used when the system recreates the dialog; the message comes back from the saved state.
     */
    public LoadingDialogFragment() {
    }

    /**
     * Used by LoadingDialogUtil; on recreation the system uses the no-argument constructor, so
     * this value would be lost without the saved state.
     */
    public LoadingDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "message" must match the one read in onCreateDialog.
        outState.putString("message", message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Clears the dialog theme's window background so the layout's own background is
                // all that shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over the constructor value; on first creation savedInstanceState is
        // null and the constructor value is kept.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.ydl_loading_dialog_bg, null);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView tvMessage = view.findViewById(R.id.tvTip);
        if (TextUtil.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
            // The 10 px top padding is added only when text is shown, to space the spinner from
            // the message.
            progressBar.setPadding(0, 10, 0, 0);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog)
                .setView(view).create();

        return alertDialog;
    }

    @Override
    public void onDestroy() {
        // Allows state loss so that closing the dialog during teardown after state has been saved
        // does not throw.
        if (isAdded())
            dismissAllowingStateLoss();
        super.onDestroy();
    }
}
