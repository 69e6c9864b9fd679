/*
 * Shows a web page whose title and address arrive as Intent extras, with a back button that closes
 * the screen. onCreate binds the views and installs the link handler first, then reads the extras
 * and starts loading, so every link followed stays inside the same WebView.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class WebURLActivity extends AppCompatActivity
{
    private ImageView BackMenuBtn;
    private TextView webViewTitle;
    private WebView myWebView;

    //显示网页
    private void ShowWebPage()
    {
        // The launching Intent must carry extras with "title" and "url" keys, because getExtras
        // returns null when it carries none.
        Bundle bundle = getIntent().getExtras();//获得intent中所有的Bundle
        String strTitle = bundle.getString("title");
        String strUrl = bundle.getString("url");
        webViewTitle.setText(strTitle);
        myWebView.loadUrl(strUrl);
    }

    private void initView()
    {
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        webViewTitle = (TextView) findViewById(R.id.webViewTitle);
        myWebView = (WebView) findViewById(R.id.myWebView);

        BackMenuBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // rather than handing links to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        initView();
        // Must follow initView, because ShowWebPage writes to views assigned there.
        ShowWebPage();
    }
}
