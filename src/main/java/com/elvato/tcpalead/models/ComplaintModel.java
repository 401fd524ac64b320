/*
 * Builds a complaint as a single XML string by concatenating text. xml writes a fixed header and a
 * Complaint root element, then one element per scalar field in a set order. After that it adds one
 * Question element per question and one log element per call. addValue, addQuestion and
 * addCallEntry each take the growing string, append to it and return it.
 */
package com.elvato.tcpalead.models;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ComplaintModel {
    /**
     * questions and calls must not be null, and an empty list adds no elements. In the output,
     * elements appear in the order of the statements below.
     */
    public static String xml(String notes, String transactionId,
                             String consumerPhone, String offenderPhone,
                             String offenderName, String callType, String date,
                             String referer, ArrayList<String> questions, ArrayList<CallModel> calls)
    {
        String xmlString = "<?xml version='1.0' standalone='yes'?>";
        xmlString += "<Complaint>";
        xmlString = addValue(xmlString, transactionId, "TransactionID");
        xmlString = addValue(xmlString, consumerPhone, "ConsumerPhoneNum");
        xmlString = addValue(xmlString, offenderName, "OffenderName");
        xmlString = addValue(xmlString, offenderPhone, "OffenderPhoneNum");
        xmlString = addValue(xmlString, callType, "CallType");
        xmlString = addValue(xmlString, date, "ComplaintTime");
        xmlString = addValue(xmlString, notes, "UserNotes");
        xmlString = addValue(xmlString, referer, "ReferralSource");
        for (String q: questions) {
            xmlString = addQuestion(xmlString, q);
        }

        for (CallModel call: calls) {
            xmlString = addCallEntry(xmlString, call);
        }

        xmlString += "</Complaint>";
        return xmlString;
    }

    /**
     * Each call produces a log element holding an offender name and a time. The name falls back
     * from the contact's full name to its formatted phone number, and then to UNKNOWN. The time is
     * UNKNOWN_DATE when the call has no date.
     */
    private static String addCallEntry(String s, CallModel call) {
        s += "<log>";
        final String UNKNOWN_DATE = "UNKNOWN_DATE";
        final String UNKNOWN_NAME = "UNKNOWN";

        String offenderNameDescription = UNKNOWN_NAME;
        ContactModel contact = call.getContact();
        if (contact != null) {
            String name = contact.getFullName();
            String phone = contact.getPhone();
            if (name != null) {
                offenderNameDescription = name;
            } else if (phone != null) {
                offenderNameDescription = PhoneNumberUtils.formatNumber(phone);
            }
        }
        String dateDescription = UNKNOWN_DATE;
        Date date = call.getDate();
        if (date != null) {
            // The pattern uses 24-hour time, with the month before the day. For example, 9:05 pm
            // on day 7 of month 3 gives "21:05 03-07-" followed by the four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm MM-dd-yyyy");
            dateDescription = dateFormat.format(date);
        }
        s = addValue(s, offenderNameDescription, "offendername");
        s = addValue(s, dateDescription, "activitytime");

        s += "</log>";
        return s;
    }

    /**
     * A null value gives an empty element. For example, the value A&B under key OffenderName gives
     * <OffenderName>A&amp;B</OffenderName>.
     */
    private static String addValue(String s, String v, String key) {
        s += "<" + key + ">";
        // escape markup characters so values cannot break the document; a missing value is empty
        s += (v != null ? TextUtils.htmlEncode(v) : "");
        s += "</" + key + ">";
        return s;
    }

    /**
     * The question text is appended as given, and every question gets the fixed answer Yes.
     */
    private static String addQuestion(String s, String q) {
        s += "<Question>";
        s += "<Text>";
        s += q;
        s += "</Text>";
        s += "<answer>Yes</answer>";
        s += "</Question>";
        return s;
    }
}
