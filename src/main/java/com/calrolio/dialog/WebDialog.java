package com.calrolio.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrolio.util.AppHelper;

public class WebDialog extends CloseableDialog {
	
	public WebDialog(Activity activity, String url) {
		super(activity);
		
		this.url = url;
		setupWebView();
	}
	
	@Override
	public void show() {		
		super.show();
		
		webView.loadUrl(url);
	}

	@Override
	protected View createContentView() {		
		return getLayoutInflater().inflate(AppHelper.getResourceId(activity, "kybox_dialog_webview", "layout"), null);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupWebView() {
		webView = contentView.findViewById(AppHelper.getResourceId(activity, "kybox_dialog_wv", "id"));

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new ViewClient());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if(!TextUtils.isEmpty(url)&&url.endsWith(".apk")) {
					AppHelper.openUrl(activity, url);
				}
			}
		});
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.setVerticalScrollBarEnabled(false);
		}

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		WebSettings setting = webView.getSettings();

		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUserAgentString(setting.getUserAgentString()+" kybox");
		setting.setAppCachePath(getContext().getCacheDir().getAbsolutePath());

		try {
			setting.setAppCacheEnabled(true);
			String appCachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getAbsolutePath();
			setting.setAppCachePath(appCachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			setting.setDatabaseEnabled(true);
			String databasePath = getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
			setting.setDatabasePath(databasePath);
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Images load automatically only from KitKat on
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setting.setLoadsImagesAutomatically(true);
		}
		else {
			setting.setLoadsImagesAutomatically(false);
		}
		setting.setDomStorageEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
	}
	

    class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
	
	private WebView webView;
	
	private String url;
}
