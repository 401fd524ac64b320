/*
 * Runs a multi-step report form for one phone number and submits it. Each Page wraps a form
 * fragment, and the pages list works as a stack whose last entry is the current step; the
 * ViewPager adapter shows that list directly. Pressing Next appends the Page chosen by the current
 * fragment's Route, and going back scrolls left, then pops the last Page once scrolling settles.
 * When a step has no Route, the activity may fetch the call log and may ask before including it,
 * then builds the complaint XML from the intent extras read in onResume and from the page
 * selections, and submits it through ContactsManager. The answer arrives in onNumberReported,
 * which shows the outcome and, on success, after two seconds either asks for a rating or finishes.
 */
package com.elvato.tcpalead;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.elvato.tcpalead.fragments.report.ISelectOneOfMany;
import com.elvato.tcpalead.fragments.report.IUserNotesProvider;
import com.elvato.tcpalead.fragments.report.OnReportBtnNextPressedListener;
import com.elvato.tcpalead.fragments.report.ReportFragmentBase;
import com.elvato.tcpalead.fragments.report.SelectReportCallTypeFragment;
import com.elvato.tcpalead.fragments.report.SelectReportDebtTypeFragment;
import com.elvato.tcpalead.fragments.report.SelectReportScamTypeFragment;
import com.elvato.tcpalead.fragments.report.SubmitReportFragment;
import com.elvato.tcpalead.models.CallModel;
import com.elvato.tcpalead.models.ComplaintModel;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.FeedbackService;
import com.elvato.tcpalead.utils.SettingsManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Receives the two ContactsManager callbacks: onCallsFetched after the call-log fetch and
 * onNumberReported after submission; each request hands over a WeakReference to this activity.
 */
public class ReportActivity extends AppCompatActivity
        implements ContactsManager.IContactsOperationReportDelegate,
        ContactsManager.IContactsOperationFetchCallsDelegate {
    
    /**
     * account for each subform (page)
     * Holds a reference to a fragment and the user selection
     * The selection is kept in that fragment
     */
    class Page {
        /**
         * Built for each Page and keyed by fragment class; getNextPage looks up the current
         * fragment's exact runtime class, so a fragment class with no entry, such as
         * SubmitReportFragment, ends the form. The initializer runs before the constructor assigns
         * fragment, which works because a Route reads fragment only when go() is called.
         */
        final HashMap<Class, Route> routes = createRoutes();
        
        ReportFragmentBase fragment;
        
        /**
         * Registers the activity's shared Next listener on the fragment, so a Next press on any
         * page lands in onReportBtnNextPressedListener.
         */
        Page(ReportFragmentBase reportFragment) {
            fragment = reportFragment;
            fragment.setBtnNextPressedListener(onReportBtnNextPressedListener);
        }
        
        HashMap<Class,Route> createRoutes() {
            HashMap<Class, Route> routeCreate = new HashMap<>();

            // from call type
            routeCreate.put(SelectReportCallTypeFragment.class, new Route() {
                @Override
                ReportFragmentBase go() {
                    // saving the call type here - for later
                    callType = fragment.getSelectedQuestions().get(0);
                    
                    // The call-type fragment must implement ISelectOneOfMany, and its selected
                    // index picks the branch: 0 leads to debt types, 2 to scam types, and 1 or any
                    // other index goes straight to submission.
                    ISelectOneOfMany callTypeFragment = (ISelectOneOfMany) fragment;
                    
                    ReportFragmentBase nextPageFragment;
                    // debt
                    if (callTypeFragment.getSelectedItem() == 0) {
                        nextPageFragment = new SelectReportDebtTypeFragment();
                        
                    // scam
                    } else if (callTypeFragment.getSelectedItem() == 2) {
                        nextPageFragment = new SelectReportScamTypeFragment();
                        
                    // anything else goes straight to submit
                    } else {
                        // Each route to submission passes the message read in onResume into the
                        // submit page.
                        SubmitReportFragment otherFragment = new SubmitReportFragment();
                        otherFragment.setExtraMessage(message);
                        
                        nextPageFragment = otherFragment;
                    }
                    return nextPageFragment;
                }
            });
            
            // from debt
            routeCreate.put(SelectReportDebtTypeFragment.class, new Route() {
                @Override
                ReportFragmentBase go() {
                    final SubmitReportFragment nextFragment = new SubmitReportFragment();
                    nextFragment.setExtraMessage(message);
                    
                    return nextFragment;
                }
            });
            
            // from scam
            routeCreate.put(SelectReportScamTypeFragment.class, new Route() {
                @Override
                ReportFragmentBase go() {
                    final SubmitReportFragment scamFragment = new SubmitReportFragment();
                    scamFragment.setExtraMessage(message);
                    
                    return scamFragment;
                }
            });
            
            return routeCreate;
        }
        
        /**
         * Returns null when no Route exists for the current fragment's class, and the Next
         * listener treats null as the signal to submit. Each call builds a new fragment, so two
         * calls give two different next pages.
         */
        public Page getNextPage() {
            final Route route = routes.get(fragment.getClass());
            
            Page nextPage = null;
            
            if (route != null) {
                nextPage = new Page(route.go());
            }
            
            return nextPage;
        }
        
        public ArrayList<String> getSelectedQuestions() {
            return fragment.getSelectedQuestions();
        }
        
        /**
         * Creates the fragment of the page that follows
         */
        abstract class Route {
            abstract ReportFragmentBase go();
        }
    }
    
    /**
     * Filled from the launching intent's extras in onResume; phone is the reported number shown in
     * the label and sent in the report, and a null name is replaced by a string resource in
     * sendReport.
     */
    String phone = null;
    String name  = null;
    
    String message = null;
    
    /**
     * When true, sendReport sends CALL_TYPE_SMS as the call reason instead of callType.
     */
    boolean isSMS = false;
    String callType = null;
    
    @BindView(R.id.report_name_label)
    TextView nameLabel;
    
    @BindView(R.id.report_phone_label)
    TextView phoneLabel;
    
    @BindView(R.id.report_view_pager)
    ViewPager viewPager;
    
    @BindView(R.id.report_activity_progress_bar)
    ProgressBar progressBar;
    
    @BindView(R.id.report_activity_progress_bar_layout)
    ConstraintLayout progressBarLayout;
    
    @BindView(R.id.report_activity_loading_calls_label)
    TextView progressLabel;
    
    @BindView(R.id.post_send_btn_close)
    Button postSendCloseButton;
    
    /**
     * Stack of form steps: index 0 holds the call-type page added in ViewPagerAdapter.setup, and
     * the last entry is the step being filled in. The adapter reads this list directly, so each
     * change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<Page> pages = new ArrayList<>();
    
    OnReportBtnNextPressedListener onReportBtnNextPressedListener = new OnReportBtnNextPressedListener() {
        @Override
        public void onBtnNextPressed() {
            // The current step is taken as the last page of the stack, not the pager's position.
            final Page currentPage = pages.get(pages.size() - 1);
            final Page nextPage = currentPage.getNextPage();
            
            if (nextPage != null) {
                pages.add(nextPage);
                
                // notifyDataSetChanged comes before setCurrentItem so the pager already knows the
                // new count; e.g. with two pages a third is appended and the pager scrolls to
                // index 2.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(pages.size() - 1, true);
            } else {
                // No further step: the overlay stays up while the call log is fetched, with the
                // answer in onCallsFetched, or, without call-log permission, the report is sent at
                // once with an empty call list.
                startLoading();
                
                if (SettingsManager.canReadCallLog(ReportActivity.this)) {
                    WeakReference<ContactsManager.IContactsOperationFetchCallsDelegate> thisActivityRef = new WeakReference<>(ReportActivity.this);
                    ContactsManager.fetchCalls(thisActivityRef);
                    
                } else {
                    // no call log access
                    sendReport(new ArrayList<CallModel>());
                }
            }
        }
    };
    
    /**
     * Call reason sent in place of callType when the report concerns an SMS.
     */
    public static String CALL_TYPE_SMS = "SMS";
    
    /**
     * Intent extra keys read in onResume.
     */
    public static String REPORT_DETAILS_MESSAGE_EXTRA = "message_extra";
    public static String REPORT_IS_SMS_EXTRA          = "is_sms";
    /**
     * Result code passed to setResult once a submission answer arrives, whether it succeeded or
     * not.
     */
    public static int REPORT_CODE_COMPLETE            = 234561;
    
    @OnClick(R.id.post_send_btn_close)
    public void onPostSendBtnClosePressed() {
        finish();
    }
    
    /**
     * The on-screen back button and the system back key, through onBackPressed, both go through
     * goBack.
     */
    @OnClick(R.id.report_btn_back)
    public void onBtnBackPressed() {
        goBack();
    }
    @OnClick(R.id.report_btn_close)
    public void onBtnClosePressed() {
        finish();
    }
    
    @Override
    public void onNumberReported(String number, final String errorMessage) {
        // Called by ContactsManager when submission finishes; a null errorMessage means success,
        // and the event is logged on both outcomes.
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("send_lead");
        
        final String sentMessage = "Sent!";
        
        // With clearAnimation true the spinner is hidden but the overlay stays, leaving only the
        // label showing either the error text or "Sent!".
        setProgressStatus(errorMessage != null ? errorMessage : sentMessage, true);
        
        // Only a report the backend took counts towards the rating question.
        if (errorMessage == null) {
            SettingsManager.storeLastCallActivityDate();
            SettingsManager.increaseSentReports();
        }
        
        // after 2 seconds, either ask for a rating or close the activity
        Handler closeHandler = new Handler();
        closeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result code is set on both outcomes; on failure nothing else runs, so the
                // activity stays open showing the error until the user closes it.
                setResult(ReportActivity.REPORT_CODE_COMPLETE);
                
                if (errorMessage == null) {
                    if (SettingsManager.shouldAskToRateUs()) {
                        
                        // Shown before the dialog because tapping Yes opens the rate page without
                        // finishing, so this button is the way to close the activity afterwards.
                        postSendCloseButton.setVisibility(View.VISIBLE);
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this, R.style.CallLogRequestDialogTheme);
                        
                        String messageTitle = "We'll call you back soon";
                        
                        String messageString =
                                "Would you kindly leave us a feedback while we're working on your case?\n\n" +
                                        "It takes a minute but really helps us to fight spam better!";
                        
                        builder.setTitle(messageTitle);
                        builder.setMessage(messageString);
                        
                        // padding container
                        LinearLayout checkBoxContainer = new LinearLayout(ReportActivity.this);
                        checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
                        checkBoxContainer.setPadding(50, 40, 50, 10);
                        builder.setView(checkBoxContainer);
                        
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setProgressStatus("Thank you!", true);
                                FeedbackService.showRateUsPageOn(ReportActivity.this);
                            }
                        });
                        
                        builder.setNegativeButton("No, I don't want to help", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                        
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        finish();
                    }
                }
            }
        }, 2000);
    }
    
    @Override
    public void onCallsFetched(ArrayList<CallModel> callModels) {
        // Called by ContactsManager with the fetched calls while the loading overlay from
        // startLoading is still visible.
        askToShareCallLog(callModels);
    }
    
    private void askToShareCallLog(final ArrayList<CallModel> callModels) {
        // When asking is turned off, the fetched calls are included with no dialog.
        boolean shouldAskForCallLog = SettingsManager.shouldAskForCallLog();
        
        if (!shouldAskForCallLog) {
            sendReport(callModels);
        } else {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this, R.style.CallLogRequestDialogTheme);
            
            String messageTitle  = "Extra information required";
            String messageString = "We need to analyze your call log to better understand the case.\n\n" +
                    "Allow now? (we never share your data with 3rd parties)\n";
            
            builder.setTitle(messageTitle);
            builder.setMessage(messageString);
            
            // don't ask checkbox
            final CheckBox checkBox = new CheckBox(ReportActivity.this);
            checkBox.setText("Don't ask again");
            checkBox.setTextColor(Color.BLACK);
            // Checked by default, so tapping Yes without touching it turns the question off for
            // later reports: setShouldAskForCallLog receives !isChecked, i.e. false.
            checkBox.setChecked(true);
            
            // checkbox container
            LinearLayout checkBoxContainer = new LinearLayout(ReportActivity.this);
            checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
            checkBoxContainer.addView(checkBox);
            checkBoxContainer.setPadding(50, 40, 50, 10);
            builder.setView(checkBoxContainer);
            
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The checkbox state is stored only on Yes; the negative button and cancelling
                    // leave the setting as it was.
                    SettingsManager.setShouldAskForCallLog(!checkBox.isChecked());
                    sendReport(callModels);
                }
            });
            
            builder.setNegativeButton("Submit without call log", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The fetched list is left out, so the report is sent with no calls.
                    sendReport(new ArrayList<CallModel>());
                }
            });
            
            // Backing out of the question sends nothing and goes back to the form.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    stopLoading();
                }
            });
            
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    /**
     * Builds the complaint XML from the selections and submits it
     */
    private void sendReport(ArrayList<CallModel> callModels) {
        ArrayList<String> selectedQuestions = new ArrayList<>();
        // Starts at index 1 because the call-type page's first selection is already carried as
        // callType; e.g. pages [call type, debt type, submit] contribute the debt-type and submit
        // selections, in that order.
        for (int i = 1; i < pages.size(); i++) {
            Page                 page           = pages.get(i);
            ArrayList<String>    questionSelect = page.getSelectedQuestions();
            for (String question : questionSelect) {
                selectedQuestions.add(question);
            }
        }
        
        // the user comments are stored in the last fragment
        IUserNotesProvider fragment = (IUserNotesProvider) pages.get(pages.size() - 1).fragment;
        String notes = fragment.getUserNotes();
        
        // transaction ID
        String transactionId = UUID.randomUUID().toString();
        
        // the phone number of the consumer
        String consumerPhone = SettingsManager.getConsumerPhone();
        
        // the name of the offender
        String offenderName = this.name != null ? this.name : getResources().getString(R.string.contact_cell_unknown_title);
        
        // callType was stored by the call-type route; an SMS report replaces it with CALL_TYPE_SMS
        // whatever type was chosen.
        String callReason = callType;
        if (isSMS) {
            callReason = CALL_TYPE_SMS;
        }
        
        // 24-hour clock with two-digit fields, e.g. "2020-07-03 14:05:09".
        String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
        // Formatted with the device's default locale and time zone, so the timestamp is local
        // time.
        String dateTime = new SimpleDateFormat(dateTimeFormat).format(new Date());
        
        // the Referer
        String referer = SettingsManager.getReferralSourceName();
        
        // The XML carries both the user's own phone and the reported number; reportPhoneNumber
        // later answers through onNumberReported.
        String xmlSubmitReport = ComplaintModel.xml(
                notes, transactionId, consumerPhone, this.phone, offenderName,
                callReason, dateTime, referer, selectedQuestions, callModels);
        
        Log.d("d", xmlSubmitReport);

        WeakReference<ContactsManager.IContactsOperationReportDelegate> thisActivityRef =
                new WeakReference<>(this);
        
        ContactsManager.reportPhoneNumber(this.phone, xmlSubmitReport, thisActivityRef);
    }
    
    /**
     * Shows the overlay with spinner and label; setProgressStatus can later hide just the spinner,
     * while stopLoading hides the whole overlay.
     */
    private void startLoading() {
        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.animate();
    }
    private void setProgressStatus(String status, boolean clearAnimation) {
        if (clearAnimation) {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.INVISIBLE);
        }
        progressLabel.setText(status);
    }
    /**
     * Used when the call-log question is cancelled, which puts the user back on the last form page
     * with nothing sent.
     */
    private void stopLoading() {
        progressBar.clearAnimation();
        progressBarLayout.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        goBack();
    }
    
    /**
     * On the first page back closes the activity; otherwise it scrolls to the page before the
     * last, and the page-change listener pops the abandoned last page when scrolling stops. E.g.
     * with three pages and index 2 showing, it scrolls to 1, and on idle the stack shrinks to two.
     */
    private void goBack() {
        
        int position = viewPager.getCurrentItem();
        
        if (position == 0) {
            finish();
        } else {
            viewPager.setCurrentItem(pages.size() - 2, true);
        }
    }
    
    private void setupViewPager() {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.setup();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            // Set when a page before the last is selected, whether by goBack or by a manual swipe;
            // the pop waits for SCROLL_STATE_IDLE, and each idle state removes one page.
            boolean needsUpdate = false;
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            
            @Override
            public void onPageSelected(int position) {
                if (position < pages.size() - 1) needsUpdate = true;
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (needsUpdate) {
                            pages.remove(pages.size() - 1);
                            adapter.notifyDataSetChanged();
                            needsUpdate = false;
                        }
                        break;
                }
            }
        });
    }
    
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getItemPosition(Object o) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-request all items, so
            // pushed and popped pages show up at once.
            return POSITION_NONE;
        }
        
        @Override
        public Fragment getItem(int position) {
            return pages.get(position).fragment;
        }
        
        @Override
        public int getCount() {
            return pages.size();
        }
        
        /**
         * Seeds the stack with the call-type page; it runs before setAdapter, so getCount is
         * already one when the pager first asks.
         */
        public void setup() {
            final SelectReportCallTypeFragment fragment = new SelectReportCallTypeFragment();
            pages.add(new Page(fragment));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ButterKnife.setDebug(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // bind must follow setContentView so the views exist, and precede setupViewPager, which
        // uses viewPager.
        ButterKnife.bind(this);
        SettingsManager.attachToContext(this);
        ContactsManager.setActivity(this);
        
        setupViewPager();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Extras are read again on every resume, so phone, name, message and isSMS are refreshed
        // from the same intent each time the activity comes back.
        final Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
            this.phone = extras.getString(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA);
            String formattedPhone = PhoneNumberUtils.formatNumber(this.phone);
            this.phoneLabel.setText(formattedPhone);
            
            this.name = extras.getString(ContactDetailsActivity.CONTACT_DETAILS_NAME_EXTRA);
            // Without a name the label keeps its text from the layout.
            if (this.name != null) {
                this.nameLabel.setText(this.name);
            }
            
            this.message = extras.getString(REPORT_DETAILS_MESSAGE_EXTRA);
            // A missing message becomes an empty string before it reaches the submit page.
            if (this.message == null) this.message = "";
            
            // False when the extra is absent.
            this.isSMS = extras.getBoolean(REPORT_IS_SMS_EXTRA);
        }
    }
}
