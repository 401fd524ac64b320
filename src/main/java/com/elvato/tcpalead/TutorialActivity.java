/*
 * Walks the user through five swipeable pages and, on the last one, gets the phone number the app
 * protects. Page changes go through the ViewPager listener to selectPage, which tints the bottom
 * area and, on the last page, opens askForPhoneInputMethod. The number then comes either from
 * SettingsManager's detection, or from a manual entry dialog. Detection asks for READ_PHONE_STATE
 * first when needed, and the answer arrives in onRequestPermissionsResult. Every successful path
 * ends in onPhoneNumberRetrieved, which saves the number, marks the tutorial as shown and
 * finishes.
 */
package com.elvato.tcpalead;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvato.tcpalead.fragments.tutorial.TutorialPageFragment;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.SettingsManager;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {

    @BindView(R.id.tutorial_bottom_mount)
    View bottomMountView;

    @BindColor(R.color.tutorialColor0)
    int tutorialColor0;
    @BindColor(R.color.tutorialColor1)
    int tutorialColor1;
    @BindColor(R.color.tutorialColor2)
    int tutorialColor2;
    @BindColor(R.color.tutorialColor3)
    int tutorialColor3;
    @BindColor(R.color.tutorialColor4)
    int tutorialColor4;

    @BindView(R.id.tutorial_view_pager)
    ViewPager viewPager;

    @BindView(R.id.tutorial_swipe_left_label)
    TextView swipeLeftLabel;

    /**
     * Mirrors the ViewPager's selected page and is updated by the page change listener; goBack
     * steps back from this value.
     */
    private int currentPage = 0;
    /**
     * Filled by ViewPagerAdapter.setup, which must run before the adapter is attached because
     * getCount and getItem read this list.
     */
    private final ArrayList<TutorialPage> pages = new ArrayList<>();

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back moves one page to the left and never leaves the activity; on the first page it does
     * nothing.
     */
    private void goBack() {
        if(viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(currentPage - 1, true);
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position).fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Reads the bound tutorialColor fields, so ButterKnife.bind must have run first. The last
         * entry is the phone question that selectPage checks for by position.
         */
        public void setup() {
            pages.add(new TutorialPage("Sometimes you get calls\nfrom unknown numbers", tutorialColor0, R.drawable.tut0));
            pages.add(new TutorialPage("Use our app to know\nwho they are", tutorialColor1, R.drawable.tut1));
            pages.add(new TutorialPage("Block those you don't want\nto receive", tutorialColor2, R.drawable.tut2));
            pages.add(new TutorialPage("And file complaints against\nabusive callers", tutorialColor3, R.drawable.tut3));
            pages.add(new TutorialPage("What phone number should\nwe protect?", tutorialColor4, R.drawable.tut4));
        }
    }

    class TutorialPage {
        /**
         * Each page's fragment is created once here and set up through setters, so the adapter
         * returns the same instance for a position every time.
         */
        TutorialPageFragment fragment = new TutorialPageFragment();

        TutorialPage(String title, int color, int img) {
            this.fragment.setColor(color);
            this.fragment.setImage(img);
            this.fragment.setTitle(title);
        }
    }

    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.setup();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectPage(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled by back or by an outside touch, so the user can
     * leave it only by entering a non-empty number. failedToRetrieveAPhone adds a toast explaining
     * why manual entry is needed.
     */
    private void askForManualPhoneInput(Boolean failedToRetrieveAPhone) {
        if(failedToRetrieveAPhone) {
            Toast.makeText(this, "Failed to retrieve a phone number. Please, type it in manually", Toast.LENGTH_SHORT).show();
        }

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        final AlertDialog alert = new AlertDialog.Builder(this)
                .setView(input)
                .setTitle("Edit")
                .setMessage("Please enter your phone number")
                .setNegativeButton(null, null)
                .setPositiveButton("OK", null)
                .create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        // Setting the OK click listener on the button after the dialog is shown replaces the
        // dialog's default handling, which would dismiss on any press; here it dismisses only when
        // text is present.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String inputNumber = input.getText().toString();
                        if (inputNumber != null && !inputNumber.isEmpty()) {
                            // Manual entry is normalized but, unlike in
                            // retrieveCurrentPhoneNumber, not matched against Patterns.PHONE.
                            String rawNumber = ContactsManager.normalizePhoneNumber(inputNumber);
                            alert.dismiss();
                            onPhoneNumberRetrieved(rawNumber);
                        }
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Saves the number and the tutorial flag before finishing, because StarterActivity reads the
     * flag on its next resume to choose the next step.
     */
    private void onPhoneNumberRetrieved(String rawNumber) {
        SettingsManager.setConsumerPhone(rawNumber);
        SettingsManager.setTutorialWasShown(true);

        setResult(StarterActivity.STARTER_CODE_TUTORIAL);

        finish();
    }

    /**
     * Uses SettingsManager's detected number when it normalizes to something Patterns.PHONE
     * accepts. A null, empty or non-matching result falls back to manual entry with the failure
     * toast.
     */
    private void retrieveCurrentPhoneNumber() {
        String inputNumber = SettingsManager.detectMyPhoneNumber(TutorialActivity.this);
        if (inputNumber != null && !inputNumber.isEmpty()) {
            String rawNumber = ContactsManager.normalizePhoneNumber(inputNumber);
            boolean isValid = Patterns.PHONE.matcher(rawNumber).matches();
            if (isValid) {
                onPhoneNumberRetrieved(rawNumber);
            } else {
                askForManualPhoneInput(true);
            }
        } else {
            askForManualPhoneInput(true);
        }
    }

    private void askForPhoneRetrievalPermissions() {
        SettingsManager.askForPhoneRetrievalPermissions(this);
    }

    /**
     * Offers automatic or manual retrieval of the number. Cancelling with back counts as choosing
     * manual entry; touching outside the dialog does nothing.
     */
    private void askForPhoneInputMethod() {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("We need your phone")
                .setMessage("Would you allow us to automatically retrieve your phone number (we need it to protect you from spam)?")
                .setNegativeButton("I'll enter it manually", null)
                .setPositiveButton("Sure", null)
                .create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                alert.dismiss();
                askForManualPhoneInput(false);
            }
        });
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // "Sure" first checks whether detection is possible; if it is not, permission is
                // requested and the flow continues in onRequestPermissionsResult.
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();

                        if(SettingsManager.canDetectMyPhoneNumber(TutorialActivity.this)) {
                            retrieveCurrentPhoneNumber();
                        } else {
                            askForPhoneRetrievalPermissions();
                        }
                    }
                });

                Button buttonNeg = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();

                        askForManualPhoneInput(false);
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Shows the swipe hint only on the first page and tints the bottom area with the page's color
     * at half opacity. The phone dialog opens each time the last page is selected, including when
     * the user returns to it.
     */
    private void selectPage(int position) {
        if(position == 0) {
            swipeLeftLabel.setVisibility(View.VISIBLE);
        } else {
            swipeLeftLabel.setVisibility(View.INVISIBLE);
        }
        bottomMountView.setBackgroundColor(pages.get(position).fragment.getColor());
        bottomMountView.setAlpha(0.5f);

        if(position == pages.size() - 1) {
            askForPhoneInputMethod();
        }
    }

    /**
     * Retrieves the number only when this request's results include a granted READ_PHONE_STATE. A
     * denial, any other request code or an empty result leads to manual entry without the failure
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SettingsManager.READ_PHONE_STATE_REQUEST_CODE) {
            for(int ii = 0; ii < permissions.length; ++ii) {
                if(permissions[ii].compareTo(Manifest.permission.READ_PHONE_STATE) == 0 && grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
                    retrieveCurrentPhoneNumber();
                    return;
                }
            }
        }

        askForManualPhoneInput(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Binding comes before setupViewPager because the page list reads the bound colors and
        // selectPage uses the bound views.
        ButterKnife.bind(this);

        SettingsManager.attachToContext(this);

        setupViewPager();

        // Applies the first page's swipe hint and color at startup.
        selectPage(currentPage);
    }
}
