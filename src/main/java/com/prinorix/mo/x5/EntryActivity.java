/*
 * Hosts a Tencent X5 WebView that loads the static url, with a toolbar laid over the page whose
 * look switches between a transparent light style and an opaque dark style. onCreate registers
 * with XEventBus, builds the views and toolbar in initTitle, configures the web view in
 * initWebView, then loads url. Page progress and titles arrive either as bus events or through the
 * IX5WebPageView callbacks startProgress and onReceivedTitle, which wrap the values into the same
 * event objects. Scroll events restyle the toolbar only while the static isshow flag is true.
 * onDestroy unregisters from the bus, and onStop destroys the web view and finishes the activity.
 */
package com.prinorix.mo.x5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.content.ContextCompat;

import com.prinorix.mo.R;
import com.prinorix.mo.x5.event.EventListener;
import com.prinorix.mo.x5.event.PageFinished;
import com.prinorix.mo.x5.event.PageStarted;
import com.prinorix.mo.x5.event.ProgressChanged;
import com.prinorix.mo.x5.event.ScrollChanged;
import com.prinorix.mo.x5.event.WebTitle;
import com.prinorix.mo.x5.event.XEventBus;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class EntryActivity extends Activity implements EventListener, IX5WebPageView {
    // x5内核的第一个显示页面
    public static WebView webView;
    /**
     * Read once in onCreate and passed to loadUrl, so it must hold the target address before the
     * activity is created.
     */
    public static String url;

    private TextView mtv_title;
    private TextView mtv_close;
    private Toolbar mtoolbar;
    private ImageView imageView_colse;
    private ProgressBar mprogressBar;
    /**
     * Upper scroll bound for the middle toolbar style; only initListeners assigns it, so until
     * then it stays 0 and any positive scroll goes straight to the opaque style.
     */
    private int mtoolbarheight;
    public static boolean isshow;


    private MyX5WebChromeClient mWebChromeClient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        XEventBus.getDefault().register(this);

        initTitle();
        // initWebView reads webView, which initTitle finds in the layout, so this order is
        // required; the clients are attached before loadUrl so they see the first page load.
        initWebView();
        webView.loadUrl(url);

    }

    private void initTitle() {
        DisplayCutoutUtil util = new DisplayCutoutUtil(EntryActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //沉浸式
            util.openFullScreenModel();
        }

        setContentView(R.layout.entryactivity_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //控制状态栏的颜色和文字的颜色，如果设置了，就是上面的文字颜色
            util.controlView();
        }

        // These lookups must run before initScreen, initTouch and the click setup below, which all
        // dereference these fields.
        webView = findViewById(R.id.web_view);
        imageView_colse = findViewById(R.id.image_close);
        mtoolbar = findViewById(R.id.toolbar);
        mtv_close = findViewById(R.id.tv_close);
        mtv_title = findViewById(R.id.tv_title);
        mprogressBar = findViewById(R.id.mprogress);
        // The empty title keeps the default action bar title from showing, so only tv_title
        // displays the page title.
        setActionBar(mtoolbar);
        setTitle("");
        //调整web界面
        initScreen();
        //toobar 父亲 并且去穿透，让x5webView去消费 父亲的touch事件
        initTouch();
        //关闭web 关于toolbar的点击
        toolbarclose();
        //关闭x5web 的点击
        x5WebViewclose();

    }

    private void initScreen() {
        // 全屏效果：黑色字体
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.android_toolbar));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 修改高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.setMargins(0, dip2px(getApplicationContext(), 56), 0, 0);
        webView.setLayoutParams(layoutParams);

        ToolbarBlack();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10 dp at
        // density 1.75 gives 17.5 + 0.5 = 18.
        return (int) (dpValue * scale + 0.5f);
    }

    private void x5WebViewclose() {
        mtv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text close button always leaves the activity, ignoring page history.
                finish();
            }
        });
    }

    private void toolbarclose() {
        imageView_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon walks the page history first and finishes only when there is
                // nothing to go back to.
                if (canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    private void initTouch() {
        mtoolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Toolbar touches are handed to the web view, and its result is returned as
                // consumed, so gestures on the overlaid toolbar still reach the page.
                return findViewById(R.id.web_view).dispatchTouchEvent(ev);
            }
        });
    }



    private void initListeners() {
        ToolbarWhile();
        mtoolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the height is recorded only on the first
                // layout pass.
                mtoolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                 mtoolbarheight= mtoolbar.getHeight();
            }
        });

    }

    @Override
    public void onProgressChangedEvent(ProgressChanged progress) {
        int newProgress = progress.getNewProgress();
        // At 100 the bar is hidden; any lower value shows it again if hidden and updates the
        // progress.
        if (newProgress == 100) {
            mprogressBar.setVisibility(View.GONE);
        } else {
            if (mprogressBar.getVisibility() == View.GONE)
                mprogressBar.setVisibility(View.VISIBLE);
            mprogressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onWebTitleEvent(WebTitle webtitle) {
        // Returns early only for a null title; an empty string passes this test and clears the
        // label.
        if (webtitle.getTitle() == null && TextUtils.isEmpty(webtitle.getTitle())) {
            return;
        }

        // Titles longer than 12 characters are cut to 12 plus "...", so a 15-character title shows
        // as 15 characters.
        if (webtitle.getTitle() != null && webtitle.getTitle().length() > 12) {
            mtv_title.setText(webtitle.getTitle().subSequence(0, 12) + "...");
        } else {
            mtv_title.setText(webtitle.getTitle());
        }
    }

    @Override
    public void onPageStartedEvent(PageStarted start) {

    }

    @Override
    public void onPageFinishedEvent(PageFinished finished) {

    }

    @Override
    public void onScrollChangedEvent(ScrollChanged scroll) {
        // Three bands: y <= 0 gives the transparent light style, 0 < y <= mtoolbarheight only
        // makes the background transparent, and anything larger gives the opaque style; with a
        // height of 168, y = 100 picks the middle band and y = 200 the last.
        if (isshow) {
            int y = scroll.getY();
            if (y <= 0) {
                ToolbarWhile();
            } else if ((y > 0) && (y <= mtoolbarheight)) {
                ToolbarStart();
            } else {
                ToolbarBlackQuanPing();
            }
        }
    }

    /**
     * Opaque light gray toolbar with dark text and a visible title; the back icon is tinted dark
     * to match.
     */
    private void ToolbarBlack() {
        mtoolbar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        mtv_title.setTextColor(Color.parseColor("#050000"));
        mtv_close.setTextColor(Color.parseColor("#050000"));
        mtv_title.setVisibility(View.VISIBLE);
        setToolbarCustomThemeBlack();
    }

    /**
     * Same window setup as initScreen, reapplied along with the opaque toolbar style.
     */
    private void ToolbarBlackQuanPing() {
        // 全屏效果：黑色字体
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.android_toolbar));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        // The minimum height is given in raw pixels, not dp.
        mtoolbar.setMinimumHeight(60);
        mtoolbar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        mtv_title.setTextColor(Color.parseColor("#050000"));
        mtv_close.setTextColor(Color.parseColor("#050000"));
        mtv_title.setVisibility(View.VISIBLE);
        setToolbarCustomThemeBlack();
    }


    /**
     * Changes only the background, so text colors and title visibility stay as the previous style
     * left them.
     */
    private void ToolbarStart() {
        mtoolbar.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Transparent toolbar with light text and a hidden title; the back icon gets the light tint.
     */
    private void ToolbarWhile() {
        mtoolbar.setBackgroundColor(Color.parseColor("#00000000"));
        mtv_title.setTextColor(Color.parseColor("#FDFBFB"));
        mtv_close.setTextColor(Color.parseColor("#FDFBFB"));
        mtv_title.setVisibility(View.INVISIBLE);
        setToolbarCustomThemeWhile();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        XEventBus.getDefault().unregister(this);
    }

    private Boolean canGoBack() {
        return webView.canGoBack();
    }

    private void goBack() {
        webView.goBack();
    }

    private void reload() {
        webView.reload();
    }

    private void setToolbarCustomThemeBlack() {
        // The nav_back drawable is reloaded and tinted on each call; the null checks skip the tint
        // when the drawable or the close image is missing.
        Drawable homeIcon = ContextCompat.getDrawable(this, R.mipmap.nav_back);
        if (homeIcon != null) {
            homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.toolbarcloseblack), PorterDuff.Mode.SRC_ATOP);
            if (imageView_colse != null) {
                imageView_colse.setImageDrawable(homeIcon);
            }

        }
    }

    private void setToolbarCustomThemeWhile() {
        Drawable homeIcon = ContextCompat.getDrawable(this, R.mipmap.nav_back);
        if (homeIcon != null) {
            homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.toolbarcolsewhile), PorterDuff.Mode.SRC_ATOP);
            if (imageView_colse != null) {
                imageView_colse.setImageDrawable(homeIcon);
            }
        }
    }

    // 初始化配置
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadWithOverviewMode(true);//自适应
        webSetting.setUseWideViewPort(true);//自适应
        webSetting.setSaveFormData(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setDomStorageEnabled(true);
        // Narrow-column layout together with the wide viewport and overview mode fits pages to the
        // screen width.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed content is refused, so HTTP resources inside HTTPS pages do
            // not load.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A fixed 100 percent text zoom keeps page text at the page's own size.
        webSetting.setTextZoom(100);
        // Both clients receive this activity, which implements IX5WebPageView.
        mWebChromeClient = new MyX5WebChromeClient(this);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(new MyX5WebViewClient(this));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning the helper's result lets long presses on anything other than an image
                // fall through to the default handling.
                return handleLongImage();
            }
        });

    }

    private boolean handleLongImage() {
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Only image hits, plain or inside a link, open the dialog; for these types the hit-test
        // extra carries the image URL.
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            new AlertDialog.Builder(EntryActivity.this).setItems(new String[]{"查看大图", "保存图片到相册"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Whichever item is chosen, the click only logs the image URL.
                    Log.e("picUrl", hitTestResult.getExtra());
                }
            }).show();
            // True marks the long press as consumed so no other long-click handling runs.
            return true;
        }
        return false;
    }

    @Override
    public void startFileChooserForResult(Intent intent, int requestCode) {

    }

    @Override
    public void startProgress(int newProgress) {
        // Routes callback progress through the same handler the bus event uses.
        onProgressChangedEvent(new ProgressChanged(newProgress));
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Routes callback titles through the same handler as the bus title event.
        onWebTitleEvent(new WebTitle(title));
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void showWebView() {

    }

    @Override
    public void hindWebView() {

    }

    @Override
    public void showVideoFullView() {

    }

    @Override
    public void hindVideoFullView() {

    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public void fullViewAddView(View view) {

    }

    @Override
    public FrameLayout getVideoFullView() {
        return null;
    }

    @Override
    public boolean isOpenThirdApp(String url) {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping tears down the shared web view and ends the activity, so returning to this
        // screen needs a new instance, whose onCreate finds a fresh web view.
        if (webView != null) {
            webView.destroy();

        }
        finish();
    }

}
