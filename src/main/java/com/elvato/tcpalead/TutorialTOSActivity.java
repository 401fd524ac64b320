/*
 * Displays tos.html from the app's assets in a web view that is bound before the page loads. The
 * file name is public, so the settings screen opens the same page.
 */
package com.elvato.tcpalead;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvato.tcpalead.utils.SettingsManager;

/**
 * Shows the terms bundled in assets; agreeing records it and returns to the starter screen.
 */
public class TutorialTOSActivity extends AppCompatActivity {
    public static final String TOS_FILE_NAME = "tos.html";

    @BindView(R.id.tutorial_tos_web_view)
    WebView webView;

    @OnClick(R.id.tutorial_tos_btn_agree)
    void onBtnAgreeClicked() {
        SettingsManager.acceptTOS();
        // The result code is set before finish so that the starting screen receives it.
        setResult(StarterActivity.STARTER_CODE_TOS);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_tos);
        ButterKnife.bind(this);
        SettingsManager.attachToContext(this);

        webView.loadUrl("file:///android_asset/" + TOS_FILE_NAME);
    }
}
