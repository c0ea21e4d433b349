/*
 * Sets up a WebView in one call. It can load a URL resolved through HttpSendUtil.local, set
 * visibility and register a JavaScript bridge object. It then enables JavaScript and zoom and
 * installs clients that replace a failed page with a bundled 404 page. Finally it forces software
 * rendering and turns on remote debugging for debuggable builds.
 */
package com.braravik.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class TCWebViewUtil {
	@SuppressLint("SetJavaScriptEnabled")
	public static void configWebView(final Context context,WebView webview,String strUrl,
            Object jsInterfaceRobj,String jsInterfaceRobjName,int visible
            ) {
		if (!"".equals(strUrl)) {
			webview.loadUrl(HttpSendUtil.local(strUrl));
		}
		// Any value other than these three View constants leaves the current visibility as it is.
		if (visible==View.INVISIBLE||visible==View.VISIBLE||visible==View.GONE) {
			webview.setVisibility(visible);
		}
        // The bridge is added only when both an object and a non-empty name are given.
        if(jsInterfaceRobj!= null && !"".equals(jsInterfaceRobjName)){
        	webview.addJavascriptInterface(jsInterfaceRobj, jsInterfaceRobjName);
        }
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// On a load error a toast is shown and the packaged asset page is loaded in place
				// of the failed one.
				UTil.showToast(context, "网络君貌似出走了，赶紧唤醒吧!");
				view.loadUrl("file:///android_asset/www/404.html");
			}
        });
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
        // Debugging is turned on only from API 19 up and only when the application info carries
        // the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {  
            WebView.setWebContentsDebuggingEnabled(true);  
        }
    }
	

}
