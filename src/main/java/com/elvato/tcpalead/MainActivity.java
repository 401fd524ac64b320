/*
 * Hosts the app's main screen: a toolbar with a search box above a ViewPager of four tab fragments
 * (Lookup, Contacts, Blocked, Settings), each described by an entry in tabs. setupViewPager fills
 * that list through the adapter's setup. Page changes then flow through TabSelectionListener into
 * selectTabItem, which swaps tab icons, clears the previous tab's search, sets the title and
 * resets the search box. Typed search text is forwarded to the current tab's search delegate,
 * which is held weakly. On each start, a background import copies phone numbers from the bundled
 * spam.csv into Realm when settings report the spam base as outdated.
 */
package com.elvato.tcpalead;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvato.tcpalead.fragments.BlockedFragment;
import com.elvato.tcpalead.fragments.ContactsFragment;
import com.elvato.tcpalead.fragments.LookupFragment;
import com.elvato.tcpalead.fragments.SettingsFragment;
import com.elvato.tcpalead.models.SpamEntry;
import com.elvato.tcpalead.utils.CSVReader;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.IContactSearchable;
import com.elvato.tcpalead.utils.SettingsManager;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * One entry per pager page. Its index in tabs is the page position shared by the adapter, the
     * tab layout and selectedTab. searchDelegate stays null for tabs without search, and
     * updateSearchView uses that to hide the search box.
     */
    private class Tab {
        String title;
        Integer icon;
        Integer iconSelected;
        Fragment fragment;
        WeakReference<IContactSearchable> searchDelegate;

        Tab(String title, Integer icon, Integer iconSelected, Fragment fragment, IContactSearchable delegate){
            this.title = title;
            this.icon = icon;
            this.iconSelected = iconSelected;
            this.fragment = fragment;

            // Only Lookup and Contacts pass a delegate, and that same object is also the tab's
            // fragment, which is held strongly through the fragment field.
            if(delegate != null)
                searchDelegate = new WeakReference<IContactSearchable>(delegate);
        }
    }


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private final ArrayList<Tab> tabs = new ArrayList<>();

    public static final int SELECTED_TAB_NONE = -1;


    SearchView searchView = null;
    /**
     * Index into tabs of the current page, or SELECTED_TAB_NONE before the first selection; the
     * search listener and updateSearchView both read it.
     */
    int selectedTab = SELECTED_TAB_NONE;

    class TabSelectionListener extends TabLayout.TabLayoutOnPageChangeListener {
        public TabSelectionListener(TabLayout tabLayout){
            super(tabLayout);
        }

        @Override
        public void onPageSelected(int position) {
            // onPageSelected is overridden without calling super, so this listener's
            // page-selection callback only drives selectTabItem.
            selectTabItem(position);
        }
    }

    private void setupTabBar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The adapter must fill tabs before setupWithViewPager, which creates one TabLayout tab
        // per page from getCount.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        // Icons are applied after setupWithViewPager because it builds the tabs from the adapter,
        // and getPageTitle returns null, so the tabs show icons only.
        applyTabIcons();
        // The page listener fires only on later changes, so the first page is selected here.
        selectTabItem(viewPager.getCurrentItem());
    }

    private void applyTabIcons(){
        for(int i = 0; i < tabs.size(); i++)
            tabLayout.getTabAt(i).setIcon(tabs.get(i).icon);
    }

    /**
     * Clears the search of the tab being left; SELECTED_TAB_NONE (the very first selection) and
     * tabs without a live delegate are skipped.
     */
    private void unselectTabItem(int item){
        if(item == SELECTED_TAB_NONE)
            return;

        Tab t = tabs.get(item);

        if(t.searchDelegate != null) {
            IContactSearchable d = t.searchDelegate.get();

            if(d != null)
                d.clearSearch();
        }
    }

    private void selectTabItem(int item){
        for(int i = 0; i < tabs.size(); i++){
            if(item == i){
                tabLayout.getTabAt(i).setIcon(tabs.get(i).iconSelected);
            }
            else{
                tabLayout.getTabAt(i).setIcon(tabs.get(i).icon);
            }
        }

        // This must run before selectedTab is overwritten, since it needs the old index. Example:
        // moving from Lookup (0) to Blocked (2) clears Lookup's search, sets selectedTab to 2,
        // hides the search box and sets the title to Blocked.
        unselectTabItem(selectedTab);
        selectedTab = item;

        // Resetting the query here fires onQueryTextChange with an empty string, which goes to the
        // newly selected tab because selectedTab is already updated.
        updateSearchView();
        getSupportActionBar().setTitle(tabs.get(item).title);
    }

    private void setupViewPager(ViewPager viewPager){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // setup adds the four Tab entries before setAdapter, so the pager sees a getCount of 4
        // from the start.
        adapter.setup();

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabSelectionListener(tabLayout));
    }

    /**
     * The empty override means Back does nothing on this screen, so it never finishes the
     * activity.
     */
    @Override
    public void onBackPressed(){

    }

    /**
     * Set while an import runs, so a restart before it ends does not start a second one.
     */
    private static volatile boolean importingSpamNumbers = false;

    private void loadSpamNumbers(){
        // Imports only when settings report the base as outdated and no import is running. The
        // base is marked synced only after the transaction commits, so an IOException leaves it
        // outdated and the import reruns on the next onStart.
        if(SettingsManager.isSpamBaseOutdated() && !importingSpamNumbers) {
            importingSpamNumbers = true;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The background thread opens its own Realm instance and closes it after
                        // the transaction.
                        Realm r = Realm.getDefaultInstance();

                        InputStream is = getAssets().open("spam.csv");

                        // Each row must have at least three fields, because index 2 is taken as
                        // the phone number.
                        final List<String[]> spamData = CSVReader.read(is);
                        is.close();

                        // All rows are written in one transaction, so a failure inside it commits
                        // none of them. New entries are added to whatever the table already holds.
                        r.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                for(int i = 0; i < spamData.size(); i++){
                                    SpamEntry entry = realm.createObject(SpamEntry.class);
                                    entry.phone = spamData.get(i)[2];
                                }
                            }
                        });

                        r.close();

                        SettingsManager.setSpamDBSynced();

                    }
                    catch(IOException ex){
                        ex.printStackTrace();
                    }
                    finally {
                        // Cleared in finally so that a failed import does not block later
                        // attempts.
                        importingSpamNumbers = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onStart(){
        super.onStart();

        loadSpamNumbers();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Passing null gives the base class no saved state to restore, so setupTabBar builds the
        // tab fragments anew.
        super.onCreate(null);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Realm and the settings manager are set up here, before onStart runs loadSpamNumbers,
        // which reads both.
        Realm.init(this);
        SettingsManager.attachToContext(this);
        ContactsManager.setActivity(this);

        setupTabBar();

        SettingsManager.askForSMSPermissionsIfNeeded(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The menu is inflated and the listener attached only once; later calls return early with
        // searchView already bound.
        if(searchView != null)
            return true;

        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menuSearch);
        searchView = (SearchView)item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Text goes only to the current tab's delegate. If the object behind the weak
                // reference is gone, the text is dropped.
                if(selectedTab != SELECTED_TAB_NONE) {
                    Tab t = tabs.get(selectedTab);

                    if (t.searchDelegate != null) {
                        IContactSearchable d = t.searchDelegate.get();

                        if (d != null)
                            d.applyQuery(newText);
                    }
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false when the current tab has no search delegate; onPrepareOptionsMenu passes that
     * on, so the options menu is not shown on Blocked and Settings. It returns true when there is
     * no searchView yet or no tab is selected.
     */
    private Boolean updateSearchView(){
        if(searchView != null) {
            searchView.setQuery("", false);

            if (selectedTab != SELECTED_TAB_NONE) {
                Tab t = tabs.get(selectedTab);

                if (t.searchDelegate == null){
                    searchView.setVisibility(View.INVISIBLE);
                    return false;
                }
                else
                    searchView.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        Boolean result = updateSearchView();

        super.onPrepareOptionsMenu(menu);
        return result;
    }



    class ViewPagerAdapter extends FragmentPagerAdapter{

        public ViewPagerAdapter(FragmentManager manager){
            super(manager);

        }

        @Override
        public Fragment getItem(int position){
            // The pager is handed the fragment instances built in setup rather than new ones.
            return tabs.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return null;
        }



        @Override
        public int getCount(){
            return tabs.size();
        }

        /**
         * The order here fixes page positions 0 to 3. Lookup and Contacts serve as their own
         * search delegates; Blocked and Settings have none.
         */
        public void setup(){
            LookupFragment fragmentLookup = new LookupFragment();
            tabs.add(new Tab("Lookup", R.drawable.ic_tab_lookup, R.drawable.ic_tab_lookup_on, fragmentLookup, fragmentLookup));

            ContactsFragment fragmentContacts = new ContactsFragment();
            tabs.add(new Tab("Contacts", R.drawable.ic_tab_contacts, R.drawable.ic_tab_contacts_on, fragmentContacts, fragmentContacts));

            tabs.add(new Tab("Blocked", R.drawable.ic_tab_blocked, R.drawable.ic_tab_blocked_on, new BlockedFragment(), null));
            tabs.add(new Tab("Settings", R.drawable.ic_tab_settings, R.drawable.ic_tab_settings_on, new SettingsFragment(), null));
        }
    }
}
