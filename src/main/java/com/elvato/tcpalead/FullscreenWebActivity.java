/*
 * Displays one web page full screen, chosen by intent extras. An HTML file name under the app's
 * assets takes priority over a URL.
 */
package com.elvato.tcpalead;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class FullscreenWebActivity extends AppCompatActivity {

    public static final String WEB_URL_EXTRAS = "web_url_extras";
    public static final String HTML_FILE_NAME_EXTRAS = "html_file_name";

    @BindView(R.id.fullscreen_web_content_view)
    WebView webView;

    @OnClick(R.id.web_view_btn_close)
    void onBtnCloseClicked() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_web);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        String htmlFileName = intent.getStringExtra(HTML_FILE_NAME_EXTRAS);
        if (htmlFileName != null) {
            webView.loadUrl("file:///android_asset/" + htmlFileName);
        } else {
            // Used only when no file name extra is present.
            String url = intent.getStringExtra(WEB_URL_EXTRAS);
            webView.loadUrl(url);
        }
    }
}
