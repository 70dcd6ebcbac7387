/*
 * Builds a server URL from the intent and shows it in a WebView with JavaScript enabled. Without
 * "activie_url" the page is a pain evaluation; with it, the key picks the title and also forms the
 * path "page/" plus the key. Every URL passes through server before it loads. initData uses the
 * WebView that initView creates, so initView must run first.
 */
package com.melberix.yuntie.ui.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;

/**
 * Shows a page of the server: "activie_url" names it (yunTieMall, score_explain, pd_explain,
 * use_help, clause), or "health_comment_id" opens that pain evaluation ("come_where" 1: from the
 * list or a push).
 */
public class WebviewActivity extends BaseActivity {
    private static final String BASE_URL = "https://api.example/v3/";
    private WebView mWebView;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setLeftDrawable(R.drawable.selector_back);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        super.initData();
        String key = getIntent().getStringExtra("activie_url");
        String url;
        if (key == null) {
            setTitle("疼痛评价");
            // For example, id 42 opened from the list gives
            // "memberhealthevaluate/info/id/42?come_where=1"; without the extra, come_where is 0.
            url = BASE_URL + "memberhealthevaluate/info/id/" + getIntent().getStringExtra("health_comment_id")
                    + "?come_where=" + getIntent().getIntExtra("come_where", 0);
        } else {
            // An unknown key leaves the title as it is but still loads "page/" plus that key.
            switch (key) {
                case "yunTieMall":
                    setTitle("云贴商城");
                    break;
                case "score_explain":
                    setTitle("积分规则");
                    break;
                case "pd_explain":
                    setTitle("产品说明");
                    break;
                case "use_help":
                    setTitle("使用帮助");
                    break;
                case "clause":
                    setTitle("服务条款");
                    break;
            }
            url = BASE_URL + "page/" + key;
        }
        mWebView.loadUrl(server(url));
    }

    /**
     * Scheme and host replaced by the "yuntie.server" setting when it is set, as HttpManager does.
     */
    private static String server(String url) {
        String server = System.getProperty("yuntie.server");
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }
}
