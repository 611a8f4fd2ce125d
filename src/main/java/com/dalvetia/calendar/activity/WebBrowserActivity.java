/*
 * Shows a web page in a WebView, set up entirely from the launching Intent's extras. onCreate
 * reads the title, URL, optional script and news fields, then wires a client that runs the script
 * after each page finishes and a chrome client that drives the action bar's progress bar, and
 * finally loads the URL. On news pages the right action-bar button opens a popup, and onSelected
 * uses the fields stored in onCreate to share, save a Collection or call favoriteToWx. Back steps
 * through the WebView's history before leaving the screen.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.widget.popup.ZPMorePopupWindow;
import com.dalvetia.calendar.widget.sheet.ZPShareSheet;

import java.util.Date;
import java.util.UUID;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

/**
 * 内置浏览器。标题取title_res_key（字符串资源）或title_key，打开url_key，页面加载完后执行js_key。
 * news_key为true时是新闻页：右上角“更多”可分享、收藏（news_title_key为类别，news_text_key为标题，
 * news_icon_key为配图）或收藏到微信。
 */
public class WebBrowserActivity extends ZPActionBarActivity implements ZPMorePopupWindow.OnMoreSelectedListener {

    private WebView webView;
    private String url;
    private boolean isNews;
    private String newsTitle;
    private String newsText;
    private String newsIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);

        Intent intent = getIntent();
        // A missing extra yields 0, and 0 is never a valid resource id, so 0 means the title comes
        // from title_key instead.
        int titleRes = intent.getIntExtra("title_res_key", 0);
        if (titleRes != 0) {
            getZPActionBar().setTitle(titleRes);
        } else {
            getZPActionBar().setTitle(intent.getStringExtra("title_key"));
        }
        url = intent.getStringExtra("url_key");
        // Final so the anonymous WebViewClient below can read it.
        final String js = intent.getStringExtra("js_key");
        isNews = intent.getBooleanExtra("news_key", false);
        if (isNews) {
            newsTitle = intent.getStringExtra("news_title_key");
            newsText = intent.getStringExtra("news_text_key");
            newsIcon = intent.getStringExtra("news_icon_key");
            // The more button is only shown for news pages, and onItemPressed checks isNews again,
            // so a non-news screen ignores the tap.
            getZPActionBar().setRightButtonImage(R.drawable.actionbar_icon_more);
        }

        // Captured as final for the chrome client; the bar belongs to the action bar, not to this
        // layout.
        final ProgressBar loadingView = getZPActionBar().getLoadingView();
        webView = (WebView) findViewById(R.id.webbrowser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is sent after every finished load, including pages reached by links,
                // so it is applied again on each navigation.
                super.onPageFinished(view, url);
                // The tool scripts start with "javascript:" and hide parts of the page.
                if (!TextUtils.isEmpty(js)) {
                    view.loadUrl(js);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingView.setProgress(newProgress);
                // The bar stays visible while loading and hides at completion; for example 45
                // shows it, and 100 sets it to GONE.
                loadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onItemPressed(int viewTag) {
        if (viewTag == ZPActionBar.RIGHT_BUTTON_TAG && isNews) {
            ZPMorePopupWindow popupWindow = new ZPMorePopupWindow(this);
            popupWindow.setOnMoreSelectedListener(this);
            popupWindow.showAsDropDown(getZPActionBar().getRightImageButton());
        }
    }

    @Override
    public void onSelected(ZPMorePopupWindow window, int position, int img, int title) {
        switch (position) {
            case 0: //分享
                // The url field is the one from the Intent, so sharing after following links still
                // shares the starting page.
                new ZPShareSheet(this, newsTitle, newsText, url, newsIcon, null).show(getParentView());
                break;
            // Saves a new Collection with a random id, marked neither uploaded nor deleted, using
            // newsText as its title, newsTitle as its type and the current moment as its creation
            // time.
            case 1: //收藏
                // The news id is not passed to this screen, so it is left empty.
                EventHelper.addCollection(this, new Collection(UUID.randomUUID().toString(), false, false,
                        "", newsText, url, newsIcon, newsTitle, new Date()));
                Toast.makeText(this, R.string.success_collection, Toast.LENGTH_SHORT).show();
                break;
            case 2: //收藏到微信
                // Sends only the headline text and the starting URL; the category and image are
                // not passed.
                ZPMorePopupWindow.favoriteToWx(this, newsText, url, null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages seen before closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
