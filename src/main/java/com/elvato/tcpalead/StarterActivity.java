/*
 * Sends the user to the first unfinished setup step each time this screen resumes: the tutorial,
 * then permissions, then the terms, then the main screen. Each step is started for a result, but
 * onActivityResult ignores the result. When a step's activity closes, onResume runs again and
 * picks the next step from SettingsManager. This activity is not finished after starting
 * MainActivity, so any return to it routes again.
 */
package com.elvato.tcpalead;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elvato.tcpalead.utils.SettingsManager;

public class StarterActivity extends AppCompatActivity {
    /**
     * Request codes for the setup steps; TutorialActivity also returns STARTER_CODE_TUTORIAL as
     * its result code.
     */
    static final int STARTER_CODE_TUTORIAL = 1423;
    static final int STARTER_CODE_PERMISSIONS = 1525;
    static final int STARTER_CODE_TOS = 15624;

    private void showPermissionsScreen() {
        Intent intent = new Intent(this, PermissionsRequestActivity.class);
        startActivityForResult(intent, STARTER_CODE_PERMISSIONS);
    }

    private void showTOS() {
        Intent intent = new Intent(this, TutorialTOSActivity.class);
        startActivityForResult(intent, STARTER_CODE_TOS);
    }

    private void showMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void showTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivityForResult(intent, STARTER_CODE_TUTORIAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);
        SettingsManager.attachToContext(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order of these checks fixes the order of the steps: a missing tutorial comes before
        // missing permissions, which come before unaccepted terms.
        if(SettingsManager.tutorialWasShown()) {
            if(SettingsManager.allCorePermissionsGranted(this)) {
                if(SettingsManager.isTOSAccepted()) {
                    showMainScreen();
                } else {
                    showTOS();
                }
            } else {
                showPermissionsScreen();
            }
        } else {
            showTutorial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
