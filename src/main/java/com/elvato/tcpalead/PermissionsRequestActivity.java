package com.elvato.tcpalead;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvato.tcpalead.utils.SettingsManager;

/**
 * Asks for the core permissions and to become the default dialer, and finishes once all of them
 * are granted. When the user has blocked a permission, it offers this app's system settings page.
 */
public class PermissionsRequestActivity extends AppCompatActivity {

    @BindView(R.id.permission_layout)
    ConstraintLayout layout;
    @BindView(R.id.permission_page_image)
    ImageView image;
    @BindView(R.id.permission_page_text_label)
    TextView titleLabel;
    @BindView(R.id.permission_button_open_settings)
    Button btnOpenSettings;
    @BindView(R.id.permission_bottom_mount)
    View mount;

    @BindColor(R.color.permissionsDeniedColor)
    int permissionsDeniedColor;

    /**
     * Opens this app's own details page, where a blocked permission can still be granted by hand.
     */
    @OnClick(R.id.permission_button_open_settings)
    void onBtnOpenSettingsClicked() {
        // The "package" scheme with the app's package name selects this app's entry.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Finishes when every core permission is granted; returns whether it did.
     */
    private boolean finishIfGranted() {
        if (SettingsManager.allCorePermissionsGranted(this)) {
            // The result code tells the starter screen which step has just completed.
            setResult(StarterActivity.STARTER_CODE_PERMISSIONS);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishing wins; the blocked state only shows when something is missing and cannot be
        // asked for again. Otherwise the screen stays as it is.
        if (!finishIfGranted() && SettingsManager.anyPermissionsExplicitlyBlockedForActivity(this)) {
            titleLabel.setText(R.string.permissions_blocked);
            mount.setBackgroundColor(permissionsDeniedColor);
            btnOpenSettings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_request);
        ButterKnife.bind(this);
        // The manager needs a context before it can request anything.
        SettingsManager.attachToContext(this);

        // INVISIBLE rather than GONE keeps the layout from shifting when the button appears.
        btnOpenSettings.setVisibility(View.INVISIBLE);
        // Asked on every create, so a recreated screen asks again.
        SettingsManager.requestPermissionsForActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the dialer prompt or the system settings page may have granted all.
        finishIfGranted();
    }
}
