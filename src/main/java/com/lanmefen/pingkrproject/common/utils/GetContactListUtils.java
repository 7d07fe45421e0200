/*
 * Reads rows from the contacts provider's phone table and turns each row into a map. Numbers are
 * reduced to digits, and a leading 86 is dropped from 13-digit numbers. queryContacts makes the
 * single cursor pass that both public methods share: one keeps only the numbers, the other keeps
 * full maps with a photo loaded for each row. A repeated number keeps only its first row. A failed
 * query or a null cursor comes back from queryContacts as null.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 读取手机通讯录
 */
public class GetContactListUtils {

    /**
     * Column order matters, because queryContacts reads name, number and contact id by the indexes
     * 0, 1 and 2.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    /**
     * 通讯录里所有的手机号码（只有数字，去掉+86），读不到通讯录时返回null
     */
    public static ArrayList<String> getPhoneContactNumbers(Context context) {
        List<Map<String, Object>> contacts = queryContacts(context, false);
        if (contacts == null) {
            // Null here means the contacts could not be read, which is different from an empty
            // list when there are no numbers.
            return null;
        }
        ArrayList<String> numbers = new ArrayList<String>();
        for (Map<String, Object> contact : contacts) {
            numbers.add(contact.get("phoneNumber").toString());
        }
        return numbers;
    }

    /**
     * 通讯录联系人，每一项有NickName、phoneNumber、contactPhoto（Bitmap，可能为null）、isBothAttention（2 = 本地联系人）
     */
    public static List<Map<String, Object>> getPhoneContacts(Context context) {
        List<Map<String, Object>> contacts = queryContacts(context, true);
        // Unlike the numbers method, this one turns a failed query into an empty list, so callers
        // can always iterate over the result.
        return contacts == null ? new ArrayList<Map<String, Object>>() : contacts;
    }

    private static List<Map<String, Object>> queryContacts(Context context, boolean withPhoto) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        try {
            // query can throw, for example without the contacts permission, or it can return null;
            // both cases mean no contacts.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        } catch (Exception e) {
            Log.e("**GetContactListUtils", e.toString());
            return null;
        }
        if (cursor == null) {
            return null;
        }
        List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
        Set<String> numbers = new LinkedHashSet<String>();
        try {
            while (cursor.moveToNext()) {
                String phoneNumber = formatNumber(cursor.getString(1));
                // 同一个号码只取一次
                if (StringUtils.isEmpty(phoneNumber) || !numbers.add(phoneNumber)) {
                    continue;
                }
                Map<String, Object> contact = new HashMap<String, Object>();
                String name = cursor.getString(0);
                // A contact without a display name shows its number in place of the name.
                contact.put("NickName", name == null ? phoneNumber : name);
                contact.put("phoneNumber", phoneNumber);
                // Photos are decoded only when asked for, because each one opens a provider stream
                // for that row.
                contact.put("contactPhoto", withPhoto ? getContactPhoto(resolver, cursor.getLong(2)) : null);
                contact.put("isBothAttention", 2);
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private static String formatNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        // Example: "+86 139 0000 0000" becomes "8613900000000", which has 13 digits and starts
        // with 86, so "13900000000" is returned. Numbers of other lengths keep their prefix.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    private static Bitmap getContactPhoto(ContentResolver resolver, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = null;
        try {
            input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            // A contact without a photo gives a null stream, and so a null bitmap; any provider or
            // decode error also gives null.
            return input == null ? null : BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
