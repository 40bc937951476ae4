/*
 * Row holder that caches child views by id and offers chainable setters for common view
 * properties. getView checks a SparseArray first and calls findViewById only on a miss, so
 * repeated binds of a recycled row don't search the view tree again. Each setter returns this so
 * calls can be chained inside bindData. The casting setters throw ClassCastException when the view
 * under that id isn't of the expected type.
 */
package cn.sh.ideal.lib.ydl.adapter.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>description：公共ViewHolder</p>
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private SparseArray<View> views;

    public BaseViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.views = new SparseArray<>();
    }

    /**
     * An id not in this layout gives null, and since a stored null reads as a miss, every later
     * call searches again.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public BaseViewHolder setAlpha(int id, float value) {
        getView(id).setAlpha(value);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int id, int color) {
        getView(id).setBackgroundColor(color);
        return this;
    }

    /**
     * A null background is skipped and the current one stays, whereas setBackgroundColor always
     * applies.
     */
    public BaseViewHolder setBackgroundDrawable(int id, Drawable background) {
        View view = getView(id);
        if (background != null)
            view.setBackground(background);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int id, int backgroundRes) {
        getView(id).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setChecked(int id, boolean checked) {
        ((Checkable) getView(id)).setChecked(checked);
        return this;
    }

    /**
     * A null bitmap leaves the current image in place, which on a recycled row is whatever the
     * previous item set.
     */
    public BaseViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView imageView = (ImageView) getView(id);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Same rule as setImageBitmap: null keeps the image already shown.
     */
    public BaseViewHolder setImageDrawable(int id, Drawable drawable) {
        ImageView imageView = (ImageView) getView(id);
        if (drawable != null)
            imageView.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setImageResource(int id, int imageRes) {
        ((ImageView) getView(id)).setImageResource(imageRes);
        return this;
    }

    /**
     * A null listener is skipped, so one attached in an earlier bind stays on the view.
     */
    public BaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (listener != null)
            view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(int id, View.OnLongClickListener listener) {
        View view = getView(id);
        if (listener != null)
            view.setOnLongClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnTouchListener(int id, View.OnTouchListener listener) {
        View view = getView(id);
        if (listener != null)
            view.setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setTag(int id, int key, Object tag) {
        getView(id).setTag(key, tag);
        return this;
    }

    public BaseViewHolder setTag(int id, Object tag) {
        getView(id).setTag(tag);
        return this;
    }

    public BaseViewHolder setText(int id, int textRes) {
        ((TextView) getView(id)).setText(textRes);
        return this;
    }

    /**
     * Null becomes empty text so a recycled row doesn't keep the previous item's text.
     */
    public BaseViewHolder setText(int id, SpannableStringBuilder builder) {
        ((TextView) getView(id)).setText(builder == null ? "" : builder);
        return this;
    }

    /**
     * Null becomes empty text, as in the builder overload.
     */
    public BaseViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text == null ? "" : text);
        return this;
    }

    public BaseViewHolder setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    /**
     * False maps to GONE rather than INVISIBLE, so the hidden view also gives up its space in the
     * layout.
     */
    public BaseViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

}
