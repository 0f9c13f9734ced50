/*
 * Static helpers that persist, through an IStorageHandler under fixed string keys, the user's
 * social login data, the last login type, a set of spam comment IDs and the latest check-in/attend
 * info. Strings are stored as bytes in the default charset, and the login type is stored as a
 * single byte. The spam list and check-in info are written as DataOutputStream records with a flag
 * of 2 and read back with the same flag. Most methods do nothing or return null when the handler
 * is null, and the list and check-in methods log IO errors instead of throwing them.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SocialStorageAdapter {

    public static final String STORAGE_KEY_USER_ID = "fb.user_id";

    public static final String STORAGE_KEY_ACCESS_TOKEN = "fb.token";

    public static final String STORAGE_KEY_USER_NAME = "fb.user_name";

    // just a simple string
    private static final String STORAGE_KEY_USER_PIC = "fb.user_pic";

    private static final String STORAGE_KEY_VALTEVO_NICK = "valtevo.nick";

    private static final String STORAGE_KEY_LASTLOGIN = "last.logintype";

    // store the ids of all spam comments.
    private final static String STORAGE_KEY_SPAM = "spam.comments";

    // store the latest checkin/ attend info.
    private final static String STORAGE_KEY_CHECKINS_ATTENDS = "checkins.attends";

    // ------------------------------------------------------------------------
    // fb access token/ user auth

    public static String loadFbAccessToken(IStorageHandler storageHandler) {
        return loadString(storageHandler, STORAGE_KEY_ACCESS_TOKEN);
    }

    public static void storeFbAccessToken(IStorageHandler storageHandler, String accessToken) {
        storeString(storageHandler, accessToken, STORAGE_KEY_ACCESS_TOKEN);
    }

    public static String loadFbUserID(IStorageHandler storageHandler) {
        return loadString(storageHandler, STORAGE_KEY_USER_ID);
    }

    public static void storeFbUserID(IStorageHandler storageHandler, String userID) {
        storeString(storageHandler, userID, STORAGE_KEY_USER_ID);
    }

    public static void storeFbUserName(IStorageHandler storageHandler, String userName) {
        storeString(storageHandler, userName, STORAGE_KEY_USER_NAME);
    }

    public static String loadFbUserName(IStorageHandler storageHandler) {
        return loadString(storageHandler, STORAGE_KEY_USER_NAME);
    }

    public static String loadFbUserPic(IStorageHandler storageHandler) {
        return loadString(storageHandler, STORAGE_KEY_USER_PIC);
    }

    public static void storeFbUserPic(IStorageHandler storageHandler, String userPic) {
        storeString(storageHandler, userPic, STORAGE_KEY_USER_PIC);
    }

    public static String loadValtevoNickName(IStorageHandler storageHandler){
        return loadString(storageHandler, STORAGE_KEY_VALTEVO_NICK);
    }

    public static void storeValtevoNickName(IStorageHandler storageHandler, String nuNickName){
        storeString(storageHandler, nuNickName, STORAGE_KEY_VALTEVO_NICK);
    }

    // ------------------------------------------------------------------------
    // last login type

    public static void storeLastLoginType(IStorageHandler storageHandler, byte loginType) {
        // The type is wrapped in a one-element array, which loadLastLoginType reads back as
        // element 0.
        storageHandler.store(STORAGE_KEY_LASTLOGIN, new byte[] {loginType}, (byte) 0);
    }

    public static byte loadLastLoginType(IStorageHandler storageHandler) {
        byte[] loginType = storageHandler.read(STORAGE_KEY_LASTLOGIN, (byte) 0);
        // A missing or empty entry yields 0, so 0 is the result when no login type was ever
        // stored.
        if (loginType != null && loginType.length >= 1) {
            return loginType[0];
        }
        return (byte) 0;
    }

    // ------------------------------------------------------------------------

    private static String loadString(IStorageHandler storageHandler, String key) {
        byte[] outold = storageHandler == null ? null :
                storageHandler.read(key, (byte) 0);
        // Entries shorter than two bytes load as null, and a one-character ASCII string is one of
        // them. Decoding uses the default charset, which matches getBytes in storeString.
        return outold != null && outold.length >= 2 ? new String(outold) : null;
    }

    private static void storeString(IStorageHandler storageHandler, String in, String key) {
        if (storageHandler != null) {
            // Null or empty input passes null bytes to the handler instead of an empty array.
            byte[] inOld = in != null && in.length() >= 1 ? in.getBytes() : null;
            storageHandler.store(key, inOld, (byte) 0);
        }
    }

    // ------------------------------------------------------------------------

    public static void loadSpamList(IStorageHandler storageHandler, Hashtable spamComments) {
        if (storageHandler != null) {
            // Flag 2 must match the flag used by storeSpamCommentList.
            final byte[] rawBytes = storageHandler.read(STORAGE_KEY_SPAM, (byte) 2);
            if (rawBytes != null && rawBytes.length >= 2) {
                final ByteArrayInputStream bIn = new ByteArrayInputStream(rawBytes);
                final DataInputStream dIn = new DataInputStream(bIn);
                try {
                    // The layout is an int count followed by that many short-length-prefixed
                    // strings.
                    int l = Util.readInt(dIn);
                    String currentID;
                    for (int i = 0; i < l; i++) {
                        currentID = Util.readShortLenString(dIn);
                        // Each ID is stored as both key and value, so the table works as a set.
                        // The table is not cleared first, so any existing entries stay.
                        spamComments.put(currentID, currentID);
                    }
                }
                catch (IOException e) {
                    if (CoreLog.canLogW()) {
                        CoreLog.w("[SocialStorageAdapter] Loading of spam comments failed: " + e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void storeSpamCommentList(IStorageHandler storageHandler, Hashtable spamComments) {
        if (storageHandler != null) {
            final Enumeration keys = spamComments.keys();
            try {
                // The initial capacity is 4 bytes for the count plus 8 per ID, so 10 IDs give 84
                // bytes. The stream grows past that if needed.
                final ByteArrayOutputStream bOut = new ByteArrayOutputStream(spamComments.size() * 8 + 4);
                final DataOutputStream dOut = new DataOutputStream(bOut);
                // The count is written first so loadSpamList's readInt knows how many strings
                // follow. Every key must be a String, or the cast below fails.
                Util.writeInt(dOut, spamComments.size());
                while (keys.hasMoreElements()) {
                    Util.writeShortLenString(dOut, (String) keys.nextElement());
                }

                // Flushing ensures every byte written through dOut is in bOut before toByteArray
                // copies it.
                dOut.flush();
                storageHandler.store(STORAGE_KEY_SPAM, bOut.toByteArray(), (byte) 2);
            }
            catch (IOException e) {
                if (CoreLog.canLogW()) {
                    CoreLog.w("[SocialStorageAdapter] Storing of spam comments failed: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    public static void storeCheckinAttendInfo(IStorageHandler storageHandler, CheckinAttendInfo latestCheckinAttendInfo) {
        if (storageHandler != null) {
            if (latestCheckinAttendInfo == null){
                // A null info is stored as null through the two-argument store call, which passes
                // no flag.
                storageHandler.store(STORAGE_KEY_CHECKINS_ATTENDS, null);
            } else {
                try {
                    final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                    final DataOutputStream dOut = new DataOutputStream(bOut);
                    // CheckinAttendInfo defines the byte layout, and its loadFromStorage must read
                    // fields in the same order.
                    latestCheckinAttendInfo.writeToStorage(dOut);

                    dOut.flush();
                    storageHandler.store(STORAGE_KEY_CHECKINS_ATTENDS, bOut.toByteArray(),
                            (byte) 2);
                }
                catch (IOException e) {
                    if (CoreLog.canLogE()) {
                        CoreLog.e("[SocialStorageAdapter] IOException when writing checkinInfo: " + e);
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    public static CheckinAttendInfo loadCheckinAttendInfo(IStorageHandler storageHandler) {
        if (storageHandler != null) {
            final byte[] rawBytes = storageHandler.read(STORAGE_KEY_CHECKINS_ATTENDS, (byte) 2);
            // Any non-empty entry is decoded.
            if (rawBytes != null && rawBytes.length >= 1) {
                final ByteArrayInputStream bIn = new ByteArrayInputStream(rawBytes);
                final DataInputStream dIn = new DataInputStream(bIn);
                final CheckinAttendInfo latestCheckinAttendInfo = new CheckinAttendInfo();
                try {
                    latestCheckinAttendInfo.loadFromStorage(dIn);
                }
                catch (IOException e) {
                    if (CoreLog.canLogE()) {
                        CoreLog.e("[SocialStorageAdapter] IOException when loading checkinInfo: " + e);
                    }
                    e.printStackTrace();
                }
                return latestCheckinAttendInfo;
            }

            // A missing or empty entry returns null.
            return null;
        } else {
            return null; // no storage handler
        }
    }

}
