/*
 * Sends a phone-number complaint to the backend and looks up location info for a number, handing
 * each outcome to a weakly held delegate on the UI thread. reportPhoneNumber is the entry point
 * for reports. On a background thread it first counts the number in the local Realm store through
 * OnSiteAPI. It then posts the complaint through OkHttp on API level 21 and below, or through Ion
 * above it. Both transports answer through OnSiteAPI, whose two callbacks reach the same delegate
 * method, where a null error means success; fetchPhoneNumberInfo answers with a map that is either
 * empty or holds only the location key.
 */
package com.elvato.tcpalead.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvato.tcpalead.models.ReportEntry;

import io.realm.Realm;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkService {
    /**
     * Both transports POST reports here, with the complaint string as the request body unchanged.
     */
    public static final String BACKEND_URL = "https://backend.example/post/xml-request.php";
    /**
     * The number is appended URI-encoded at the very end, so this prefix must end with the query
     * parameter that takes it.
     */
    private static String NUM_VERIFY_URL = "https://apilayer.net/api/validate?access_key=YOUR_ACCESS_KEY&number=";
    /**
     * Used both as the JSON field read from the lookup response and as the key in the map handed
     * to the delegate.
     */
    public static String PHONE_INFO_LOCATION_KEY = "location";

    /**
     * Ion variant, used above API level 21. Success here means only that no exception occurred and
     * a JSON object came back; none of the object's fields are read.
     */
    public static void reportPhoneNumberWithIon(final AppCompatActivity activity, final String number, final String complaint, final WeakReference<ContactsManager.IContactsOperationReportDelegate> delegate, final OnSiteAPI listener) {
        Ion.with(activity)
                .load("POST", BACKEND_URL)
                .setLogging("ion-reporting", Log.VERBOSE)
                .setTimeout(10000)
                .setStringBody(complaint)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        boolean success = ((e == null) && (result != null));
                        if (success) {
                            listener.onReportSuccess(activity, delegate, number);
                        } else {
                            // e is null when only result is null; the failure still needs a
                            // non-null message, as a null one tells the delegate it succeeded.
                            String error = e != null ? e.getLocalizedMessage() : null;
                            if (error == null) {
                                error = "No valid answer from the server";
                            }
                            listener.onReportFailure(activity, delegate, number, error);
                        }
                    }
                });
    }

    /**
     * OkHttp variant, used on API level 21 and below, with a fresh client built per call. Success
     * follows the HTTP status: a 2xx code reports success, and any other code reports failure with
     * the response's string form as the message.
     */
    public static void reportPhoneNumberWithOkHttp(final AppCompatActivity activity, final String number, final String complaint, final WeakReference<ContactsManager.IContactsOperationReportDelegate> delegate, final OnSiteAPI listener) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, complaint);
        Request request = new Request.Builder()
                .url(BACKEND_URL)
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Falls back to the call's string form so that the failure is not read as success
                // by the delegate.
                String error = e.getLocalizedMessage();
                if (error == null) {
                    error = call.toString();
                }
                if (error != null) {
                    Log.d("DEBUG", error);
                }
                listener.onReportFailure(activity, delegate, number, error);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = response.isSuccessful();
                if (success) {
                    listener.onReportSuccess(activity, delegate, number);
                } else {
                    String error = response.toString();
                    listener.onReportFailure(activity, delegate, number, error);
                }
                // Closed only after the listener is notified; the listener calls just post to the
                // UI thread, so nothing reads the body here.
                response.close();
            }
        });
    }

    /**
     * Work runs on the AsyncTask thread pool. The Realm write therefore happens off the UI thread
     * and finishes before the network request starts, so the count is raised even if the report
     * later fails.
     */
    public static void reportPhoneNumber(final AppCompatActivity activity, final String number, final String complaint, final WeakReference<ContactsManager.IContactsOperationReportDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final OnSiteAPI api = new OnSiteAPI();
                OnSiteAPI.storeNumberInDB(number);

                // LOLLIPOP is API 21, so releases up to and including 21 use OkHttp and newer
                // releases use Ion.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    reportPhoneNumberWithOkHttp(activity, number, complaint, delegate, api);
                } else {
                    reportPhoneNumberWithIon(activity, number, complaint, delegate, api);
                }
            }
        });
    }

    /**
     * Looks up a number and posts the result to the delegate on the UI thread. Example: a 200
     * response of {"location":"Paris"} yields {location=Paris}. An error status, a failed call, an
     * empty body or {"location":""} each yield an empty map.
     */
    public static void fetchPhoneNumberInfo(final AppCompatActivity activity, final String number, final WeakReference<ContactsManager.IContactsOperationFetchInfoDelegate> delegate) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(NUM_VERIFY_URL + Uri.encode(number))
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            // Hops to the UI thread and drops the result if the delegate has been
            // garbage-collected; the activity itself is held strongly by this callback until it
            // runs.
            private void updateUI(final Map<String, String> info) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContactsManager.IContactsOperationFetchInfoDelegate fetcher = delegate.get();
                        if (fetcher != null) {
                            fetcher.onInfoFetched(info);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                //if the API has failed, report back an empty info map
                Map<String, String> info = new HashMap<>();
                updateUI(info);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = response.isSuccessful();
                Map<String, String> info = new HashMap<>();
                // The body is not consumed on this path, so it is closed explicitly.
                if (!success) {
                    response.close();
                    updateUI(info);
                } else {
                    // string() reads the whole body and closes it, so the success path needs no
                    // separate close.
                    String responseString = response.body().string();
                    if (responseString == null || responseString.isEmpty()) {
                        updateUI(info);
                    } else {
                        JsonParser parser = new JsonParser();
                        // A body that is not a JSON object, or a location that is not text, gives
                        // no info; the callback is made all the same.
                        try {
                            JsonObject result = parser.parse(responseString).getAsJsonObject();
                            JsonElement jLocation = result.get(PHONE_INFO_LOCATION_KEY);
                            if (jLocation != null) {
                                String location = jLocation.getAsString();
                                if (location != null && !location.isEmpty()) {
                                    info.put(PHONE_INFO_LOCATION_KEY, location);
                                }
                            }
                        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException ex) {
                            ex.printStackTrace();
                        }
                        updateUI(info);
                    }
                }
            }
        });
    }

    /**
     * Holds the local bookkeeping and the two delegate callbacks the transports use. An instance
     * carries no state, so a new one per report is enough.
     */
    public static class OnSiteAPI {
        /**
         * Keeps one running count per number in Realm. Example: the first report of a number
         * creates an entry with numOfReports 1, and a second report raises it to 2. Only the first
         * entry matching the phone is updated. The method opens and closes its own default Realm
         * instance, so it must run start to finish on one thread, as it does inside
         * reportPhoneNumber.
         */
        public static void storeNumberInDB (final String number) {

            Realm realmInstance = Realm.getDefaultInstance();

            final ReportEntry reportEntry = realmInstance.where(ReportEntry.class).equalTo("phone", number).findFirst();
            if (reportEntry != null) {
                realmInstance.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The entry was found through this same instance, so it can be changed
                        // inside that instance's transaction.
                        reportEntry.realmSet$numOfReports(reportEntry.realmGet$numOfReports()+1);
                    }
                });
            } else {
                realmInstance.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ReportEntry newReport = realm.createObject(ReportEntry.class);
                        newReport.realmSet$numOfReports(1);
                        newReport.realmSet$phone(number);
                    }
                });
            }
            realmInstance.close();
        }

        /**
         * Passes the error through unchanged; the delegate tells failure from success only by the
         * error being non-null.
         */
        void onReportFailure(final AppCompatActivity activity, final WeakReference<ContactsManager.IContactsOperationReportDelegate> delegate, final String number, final String error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContactsManager.IContactsOperationReportDelegate delegateObj = delegate.get();
                    if (delegateObj != null) {
                        delegateObj.onNumberReported(number, error);
                    }
                }
            });
        }

        /**
         * The null error is the success signal shared with onReportFailure.
         */
        void onReportSuccess(final AppCompatActivity activity, final WeakReference<ContactsManager.IContactsOperationReportDelegate> delegate, final String number) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContactsManager.IContactsOperationReportDelegate delegateObj = delegate.get();
                    if (delegateObj != null) {
                        delegateObj.onNumberReported(number, null);
                    }
                }
            });
        }
    }
}
