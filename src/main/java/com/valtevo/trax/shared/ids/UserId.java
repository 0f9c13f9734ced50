package com.valtevo.trax.shared.ids;

public class UserId {

    /**
     * To be sure, the userId is embedded with the app id.
     */
    public static String composeUserId(String appId, String userId) {
        // An id already ending with "@" and appId is returned unchanged, so composing twice does
        // not append a second suffix.
        if (!userId.endsWith("@" + appId)) {
            userId = userId + "@" + appId;
        }
        return userId;
    }

    /**
     * To use a userId without embedded app id.
     */
    public static String decomposeUserId(String userId) {
        // Strips from the last '@' only, so "a@b@c" becomes "a@b".
        int lastAt = userId.lastIndexOf('@');
        return (lastAt < 0) ? userId : userId.substring(0, lastAt);
    }

    /**
     * To use a userId without embedded app id.
     */
    public static String decomposeUserId(String appId, String userId) {
        if (userId.endsWith("@" + appId)) {
            // Drops appId plus the '@' before it: "bob@app1" with "app1" is 8 - 5 = 3
            // chars, "bob".
            return userId.substring(0, userId.length() - (appId.length() + 1));
        }
        else {
            return userId;
        }
    }

    public static String getAppId(String userId) {
        // Without an '@' the index is -1 and the whole string is returned.
        int index = userId.lastIndexOf('@');
        return userId.substring(index + 1);
    }

    public static boolean checkAppId(String userId, String appId) {
        int len = userId.length();
        int n = appId.length();
        // Requires '@' directly before appId and at least one character before it: "bob@app1"
        // gives 8 - 4 - 1 = 3.
        int shouldAt = len - n - 1;
        return (shouldAt > 0
                && userId.charAt(shouldAt) == '@'
                && userId.endsWith(appId));
    }
}
