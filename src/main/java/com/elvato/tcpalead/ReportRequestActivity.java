/*
 * Shows a dialog asking whether to report a call and, on Yes, starts the report screen through
 * PhoneStateReceiver. The activity exists only to host that dialog: it finishes when the dialog
 * closes without reporting, or on the next resume after reporting started. For known numbers a
 * checkbox lets the user stop future prompts, and its state is saved whenever the dialog is
 * dismissed.
 */
package com.elvato.tcpalead;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.elvato.tcpalead.utils.SettingsManager;

public class ReportRequestActivity extends AppCompatActivity {
    
    public static String REPORT_REQUEST_PHONE = "report_request_phone";
    public static String REPORT_REQUEST_TITLE = "report_request_title";
    public static String REPORT_REQUEST_IS_UNKNOWN = "report_request_is_unknown";
    
    /**
     * Set on Yes; it stops the dismiss listener from finishing, so the activity waits until the
     * report screen is left and onResume closes it.
     */
    private boolean startedReporting = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsManager.attachToContext(this);
        
        showDialog();
    }
    
    private void closeDialog() {
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs when the user comes back from the report screen after tapping Yes.
        if (startedReporting) closeDialog();
    }
    
    private void showDialog() {
        
        Intent intent = getIntent();
        final String title = intent.getStringExtra(REPORT_REQUEST_TITLE);
        // A missing extra counts as a known number, so the checkbox is shown.
        final boolean isUnknown = intent.getBooleanExtra(REPORT_REQUEST_IS_UNKNOWN, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(ReportRequestActivity.this, R.style.ReportRequestDialogTheme);

        String messageString = "Would you like to report this call?";
        
        builder.setTitle(title);
        
        builder.setMessage(messageString);
        
        // don't ask checkbox
        final CheckBox checkBox = new CheckBox(ReportRequestActivity.this);
        if (!isUnknown) {
            checkBox.setText("Never report known numbers");
            checkBox.setTextColor(Color.BLACK);
            // Checked by default; on dismissal setReportKnownNumbers receives !isChecked, so
            // leaving it ticked stores false.
            checkBox.setChecked(true);
            builder.setView(checkBox);
        }

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PhoneStateReceiver.showReportActivity(ReportRequestActivity.this);
                // Set inside the click handler, before the dialog's own dismissal fires, which is
                // why the dismiss listener leaves the activity open.
                startedReporting = true;
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                closeDialog();
            }
        });

        final AlertDialog alert = builder.create();
        // Fires on every way the dialog closes, including No and cancelling, so the checkbox
        // choice is saved whatever the answer.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isUnknown) {
                    SettingsManager.setReportKnownNumbers(!checkBox.isChecked());
                }
                
                if (!startedReporting) closeDialog();
            }
        });
        alert.show();
    }
    
}
