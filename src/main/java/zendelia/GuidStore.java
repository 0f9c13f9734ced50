/*
 * Persists a byte-array GUID in the app's private preferences as one int entry per byte plus a
 * guid_len count; hasGuid and getGuid both depend on that count being positive.
 */
package zendelia;

import android.content.SharedPreferences;

public final class GuidStore {
    private ContextWrapper provider;

    public GuidStore(ContextWrapper provider) {
        this.provider = provider;
    }

    private SharedPreferences getSharedPreferences() {
        // Mode 0 is Context.MODE_PRIVATE. Everything lives in the "zendelia" preferences file.
        return provider.getContext().getSharedPreferences("zendelia", 0);
    }

    public final byte[] getGuid() {
        byte[] result = null;
        if (hasGuid()) {
            SharedPreferences prefs = getSharedPreferences();
            int len = prefs.getInt("guid_len", 0);

            result = new byte[len];
            for (int i = 0; i < len; i++) {
                // Each int was written from a signed byte, so the cast back restores it: a 0xFF
                // byte stored as -1 comes back as (byte)0xFF.
                result[i] = (byte) prefs.getInt("guid" + String.valueOf(i), 0);
            }
        }
        return result;
    }

    public final boolean hasGuid() {
        SharedPreferences prefs = getSharedPreferences();
        return (prefs.getInt("guid_len", 0) > 0);
    }

    public final void saveGuid(byte[] guid) {

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Saving an empty array writes guid_len 0, which hasGuid treats as no GUID; entries left
        // by a longer earlier GUID are never read past guid_len.
        editor.putInt("guid_len", guid.length);

        for (int i = 0; i < guid.length; i++) {
            editor.putInt("guid" + String.valueOf(i), (int) guid[i]);
        }
        editor.commit();
    }
}
