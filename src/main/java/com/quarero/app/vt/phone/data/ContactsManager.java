/*
 * Wraps Android content provider queries for the call log and contacts, starts phone calls, and
 * decides whether a contact matches a search text. getCallLogs turns call log rows into at most 50
 * CallLogInfo entries, newest first. getContacts walks contacts in sort-key order, runs
 * getContactNumbers once per contact, and keeps only contacts that have a number. The two static
 * lists are caches that callers assign and read; no method here writes them. Query errors are
 * caught and printed, so callers get the entries read before the error, or an empty list.
 */
package com.quarero.app.vt.phone.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.app.vt.phone.R;
import com.quarero.app.vt.phone.bean.CallLogInfo;
import com.quarero.app.vt.phone.bean.ContactsInfo;
import com.quarero.app.vt.phone.utils.CharUtil;
import com.quarero.app.vt.phone.utils.PinYin;
import com.quarero.app.vt.phone.utils.UnicodeGBK2Alpha;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the call log and contacts, dials numbers and matches contacts against a search text.
 */
public class ContactsManager {
    /**
     * Shared caches. RecentCallFragment reads callLogs when its view is created and replaces it
     * after each load.
     */
    public static List<CallLogInfo> callLogs = new ArrayList<>();
    public static List<ContactsInfo> contacts = new ArrayList<>();

    @SuppressLint("MissingPermission")
    public static List<CallLogInfo> getCallLogs(Context context) {
        List<CallLogInfo> callLogList = new ArrayList<>();
        Cursor callCursor = null;
        try {
            // A null projection returns every column. Sorting by DATE descending puts the newest
            // calls first, and the 50-entry cap below relies on that order to keep the latest
            // calls.
            callCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");

            if (callCursor != null && callCursor.moveToFirst()) {
                do {
                    String phoneNumber = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.NUMBER));
                    String callTypeStr = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.TYPE));

                    // TYPE is read as a string and parsed. A non-numeric value throws here, and
                    // the outer catch then ends the read with the entries already collected.
                    int callTypeCode = Integer.parseInt(callTypeStr);
                    CallLogInfo.CallType callType;
                    // Only outgoing, incoming and missed calls get their own type; any other code,
                    // such as rejected or voicemail, becomes other.
                    switch (callTypeCode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = CallLogInfo.CallType.outgoing;
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = CallLogInfo.CallType.incoming;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callType = CallLogInfo.CallType.missed;
                            break;
                        default:
                            callType = CallLogInfo.CallType.other;
                            break;
                    }

                    // Formats the date as year/month/day, then the full weekday name in the
                    // default locale, then 24-hour time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd EEEE HH:mm", Locale.getDefault());
                    // DATE holds milliseconds since the epoch; it is read as text and parsed to a
                    // long.
                    String callDate = dateFormat.format(new Date(Long.parseLong(callCursor.getString(callCursor.getColumnIndexOrThrow(CallLog.Calls.DATE)))));

                    String callName = callCursor.getString(callCursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                    // The name falls back first to the cached contact name, then to the number,
                    // and finally to the not_known string when both are empty.
                    if (callName == null || callName.length() == 0) {
                        if (phoneNumber != null && phoneNumber.length() != 0) {
                            callName = phoneNumber;
                        } else {
                            callName = context.getString(R.string.not_known);
                        }
                    }

                    callCursor.getString(callCursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));

                    CallLogInfo callLogInfo = new CallLogInfo();
                    callLogInfo.callNumber = phoneNumber;
                    callLogInfo.callTime = callDate;
                    callLogInfo.callType = callType;
                    callLogInfo.personName = callName;
                    callLogList.add(callLogInfo);

                    // The cap is checked after each add, so the list never holds more than 50
                    // entries.
                    if (callLogList.size() >= 50) {
                        break;
                    }
                } while (callCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
        return callLogList;
    }



    public static List<ContactsInfo> getContacts(Context context) {
        List<ContactsInfo> contactsInfoList = new ArrayList<>();
        Cursor contactCursor = null;
        try {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            // Only three columns are fetched. SORT_KEY_PRIMARY is used for both the row order and
            // the pinyin sort key.
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.SORT_KEY_PRIMARY};
            String selection = null;
            String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY;
            contactCursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            if (contactCursor != null && contactCursor.moveToFirst()) {
                do {
                    long id = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String sortKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.personName = name;
                    // Runs one extra provider query for each contact row.
                    contactsInfo.numbers = getContactNumbers(context, id);
                    // The provider's sort key is converted with PinYin. An empty result falls back
                    // to "#", which groups such contacts under one key.
                    String pinYin = PinYin.getPinYin(sortKey);
                    if (TextUtils.isEmpty(pinYin)) pinYin = "#";
                    contactsInfo.sortKey = pinYin;

                    Log.d("ContactsManager", "getContacts name:" + name + " id:" +id + " sortKey:" +sortKey +" info.sortKey:" +contactsInfo.sortKey + " info.numbers.size():" +contactsInfo.numbers.size());
                    // Contacts without any phone number are left out of the result.
                    if (contactsInfo.numbers.size() > 0) {
                        contactsInfoList.add(contactsInfo);
                    }
                } while (contactCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return contactsInfoList;
    }

    private static List<String> getContactNumbers(Context context, long contactId) {
        Cursor phoneCursor = null;
        List<String> numberList = new ArrayList<>();
        try {
            Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String projectPhone[] = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Selects the phone rows of this contact only. Each stored number is one row, so a
            // contact with two numbers yields two entries, repeats included.
            String whereNumber = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
            phoneCursor = context.getContentResolver().query(phoneUri, projectPhone, whereNumber, null, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                do {
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numberList.add(number);
                } while (phoneCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return numberList;
    }

    @SuppressLint("MissingPermission")
    public static void dial(Context context, String number) {
        try {
            // ACTION_CALL places the call directly and needs CALL_PHONE; RecentCallFragment checks
            // that permission before calling here. Any exception from starting the activity is
            // caught and printed.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the name or the search text is empty. Otherwise the result is a literal,
     * case-insensitive substring test against the name, its initials, or its full pinyin.
     */
    public static boolean matchContact(ContactsInfo contactsInfo, String searchContent) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(contactsInfo.personName) && !TextUtils.isEmpty(searchContent)) {
            String personName = contactsInfo.personName;
            // "\\s*" removes all whitespace, so a search without spaces can still match a name
            // that has them.
            personName = personName.replaceAll("\\s*", "");
            // Chinese input is matched against the name directly, other input via pinyin
            if (CharUtil.isContainChinese(searchContent)) {
                // LITERAL treats regex characters in the search text as plain text, so this is a
                // plain substring search.
                Pattern pattern = Pattern.compile(searchContent, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                Matcher matcher = pattern.matcher(personName);
                if (matcher.find()) {
                    isMatch = true;
                }
            } else {
                // Non-Chinese input is first matched against nameInitials, which is derived from the
                // name by UnicodeGBK2Alpha.
                String searchPinYin = PinYin.getPinYin(searchContent);
                String nameInitials = UnicodeGBK2Alpha.getSimpleCharsOfString(personName);
                // First try: the search pinyin as a substring of the name's initials, for example
                // initials-only input.
                Pattern pattern = Pattern.compile(searchPinYin, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                Matcher matcher = pattern.matcher(nameInitials);
                if (matcher.find()) {
                    isMatch = true;
                } else {
                    // The full pinyin of the name is searched only when the first character of the
                    // search pinyin occurs in nameInitials.
                    pattern = Pattern.compile(searchPinYin.substring(0, 1), Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                    matcher = pattern.matcher(nameInitials);
                    if (matcher.find()) {
                        pattern = Pattern.compile(searchPinYin, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                        // Second try: the whole search pinyin is looked for inside the full pinyin
                        // of the whitespace-free name.
                        String pinyin = PinYin.getPinYin(personName);
                        matcher = pattern.matcher(pinyin);
                        if (matcher.find()) {
                            isMatch = true;
                        }
                    }
                }
            }
        }
        return isMatch;
    }

}
