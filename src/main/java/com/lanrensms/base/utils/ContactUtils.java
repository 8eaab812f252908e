package com.lanrensms.base.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads the address book: names by phone number, contact groups. Without READ_CONTACTS every look-up
 * finds nothing.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    /** The display name of the contact holding this number, or null when there is none. */
    public static String getContactName(Context context, String number) {
        if (!canRead(context) || TextUtils.isBlank(number)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookupUri(number),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (TextUtils.isNotBlank(name)) {
                    return name;
                }
            }
        } catch (Exception e) {
            // a missing provider or a revoked permission: no name
        } finally {
            close(cursor);
        }
        return null;
    }

    /** The contact's name, or the number itself when it belongs to no contact. */
    public static String lookupName(Context context, String number) {
        String name = getContactName(context, number);
        return name != null ? name : number;
    }

    public static boolean isInContacts(Context context, String number) {
        return !findContactIds(context, number).isEmpty();
    }

    /**
     * True when a contact holding the number is a member of one of the groups, given as group ids
     * joined by sep.
     */
    public static boolean isInContactGroups(Context context, String number, String groups, String sep) {
        List<String> groupIds = split(groups, sep);
        if (groupIds.isEmpty()) {
            return false;
        }
        for (String contactId : findContactIds(context, number)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                        ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                        null);
                while (cursor != null && cursor.moveToNext()) {
                    if (groupIds.contains(String.valueOf(cursor.getLong(0)))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // treated as not a member
            } finally {
                close(cursor);
            }
        }
        return false;
    }

    /** Appends the non-blank items to old (which may be null or empty), separated by sep. */
    public static String join(String old, List<String> items, String sep) {
        StringBuilder sb = new StringBuilder(old == null ? "" : old.trim());
        if (items != null) {
            for (String item : items) {
                if (TextUtils.isBlank(item)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(sep);
                }
                sb.append(item.trim());
            }
        }
        return sb.toString();
    }

    public static String joinRecipients(String old, List<String> recipients, String sep) {
        return join(old, recipients, sep);
    }

    /** Group ids joined by sep → group names joined by sep; an unknown id is shown as it is. */
    public static String groupIdsToNames(Context context, String ids, String sep) {
        return joinGroupNames(context, split(ids, sep), sep);
    }

    public static String joinGroupNames(Context context, String ids, String sep) {
        return groupIdsToNames(context, ids, sep);
    }

    /** Each entry that is the id of a contact group is replaced by the group's name, then all are joined. */
    public static String joinGroupNames(Context context, List<String> groups, String sep) {
        List<String> names = new ArrayList<String>();
        if (groups != null) {
            for (String group : groups) {
                if (TextUtils.isBlank(group)) {
                    continue;
                }
                String name = TextUtils.isNumeric(group.trim()) ? getGroupName(context, group.trim()) : null;
                names.add(name != null ? name : group.trim());
            }
        }
        return join("", names, sep);
    }

    private static String getGroupName(Context context, String groupId) {
        if (!canRead(context)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                    new String[]{ContactsContract.Groups.TITLE},
                    ContactsContract.Groups._ID + "=?", new String[]{groupId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no name
        } finally {
            close(cursor);
        }
        return null;
    }

    private static Set<String> findContactIds(Context context, String number) {
        Set<String> ids = new HashSet<String>();
        if (!canRead(context) || TextUtils.isBlank(number)) {
            return ids;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookupUri(number),
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(String.valueOf(cursor.getLong(0)));
            }
        } catch (Exception e) {
            // none found
        } finally {
            close(cursor);
        }
        return ids;
    }

    private static Uri lookupUri(String number) {
        return Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number.trim()));
    }

    private static List<String> split(String text, String sep) {
        List<String> parts = new ArrayList<String>();
        if (TextUtils.isBlank(text)) {
            return parts;
        }
        String[] tokens = (sep == null || sep.trim().length() == 0)
                ? text.trim().split("\\s+") : text.split(Pattern.quote(sep));
        for (String token : tokens) {
            if (token.trim().length() > 0) {
                parts.add(token.trim());
            }
        }
        return parts;
    }

    private static boolean canRead(Context context) {
        return context != null && PermissionChecker.hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
