/*
 * Holds the app's localized UI strings and its server URLs in two fixed-size arrays that callers
 * read by numeric key through a single shared instance. A language switch first rebuilds the URL
 * table, then writes the text slots for the chosen language, and last reapplies any registered
 * per-language overrides on top. Calling override() or setPlatformString() triggers a rebuild of
 * the same arrays, so every change is applied in place to the shared tables. Lookups never throw
 * for a bad key. They return an empty string or null instead.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.eulas.EulaController;
import com.valtevo.me.client_modules.shared.gui.IStringProvider;

import java.util.Vector;

/**
 * Both tables are written in place on every rebuild and are never replaced, so any reader sees
 * whatever values the most recent switchToLanguage or recomputeUrls call left behind.
 */
public class StringProvider implements IStringProvider {
    /**
     * Created lazily by instance() on its first call and reused afterwards; the private
     * constructor leaves this as the only way to get an instance.
     */
    private static StringProvider theInstance;
    /**
     * Starts at the field default of 0 and changes only at the end of a switch that actually ran.
     * switchToLanguage compares against it to skip redundant loads, and override() and
     * setPlatformString() pass it back in to rebuild the current language.
     */
    private short currentLanguage;
    /**
     * Path segment placed into the help-page URLs in slots 0 to 4. While it is still empty those
     * URLs contain no platform segment, and setPlatformString stores it with a guaranteed trailing
     * slash.
     */
    private String platformString = "";

    /** HOLDER FOR STRINGS */
    private String[] strings = new String[204];
    /** HOLDER FOR URLs */
    private String[] urls = new String[50];
    /**
     * Override records of type StringOverride, kept in insertion order across every language
     * switch and never removed. Access to it is guarded by locking the vector itself, both when
     * adding and when reapplying.
     */
    private Vector overrides = new Vector();

    /**
     * Loads the default table first, then switches to the configured language. Anything the
     * configured language's branch leaves unassigned is therefore backed by the default text
     * instead of null.
     */
    private StringProvider() {

        // The force flag is required here. currentLanguage is still 0, so without it the check
        // nuLanguage != currentLanguage would be false, nothing would load, and both tables would
        // stay null.
        switchToLanguage((short) 0, true);

        // Not forced, so if DefaultOptions.LANGUAGE is 0 this call does nothing, because the
        // default table is already loaded. Any other value loads that language on top of the
        // default text.
        switchToLanguage(DefaultOptions.LANGUAGE, false);

    }

    /**
     * Builds the provider on the first call, which also runs both language loads in the
     * constructor. Every later call returns that same object, typed as the interface.
     */
    public static IStringProvider instance() {
        if (theInstance == null) {
            theInstance = new StringProvider();
        }
        return theInstance;
    }

    @Override
    public String getString(short stringKey) {
        // Keys outside 0 to 203 return an empty string, for example -1 or 204. A key in range
        // whose slot no branch ever assigns, such as 6 or 186, returns null. Callers therefore get
        // "" or null depending on which case they hit.
        return (stringKey >= 0 && stringKey < strings.length) ? strings[stringKey] : "";
    }

    @Override
    public String getURL(byte urlKey) {
        // A byte key can reach 127, so the check against the 50 slots is needed. A key of 50 or -1
        // returns null, and so do 38 and 39, because recomputeUrls never assigns those slots.
        return (urlKey >= 0 && urlKey < urls.length) ? urls[urlKey] : null;
    }

    /**
     * Does nothing unless forced or the language actually changes. Otherwise it rebuilds the URLs,
     * sets the licence text, writes the language's text slots, records the new language and then
     * reapplies that language's overrides. Codes other than 1 and 2, including 0, use the default
     * branch.
     */
    public void switchToLanguage(short nuLanguage, boolean forceUpdate) {
        // Forcing is how override() gets a reload of the language that is already current. Without
        // the flag, switching to the current language would leave a newly added override
        // unapplied.
        if (forceUpdate || nuLanguage != currentLanguage) {
            // The URL rebuild also runs on every language load, even though only slots 34 and 35
            // depend on the language code.
            recomputeUrls(nuLanguage);

            /* the eula has to be replaced here  */
            strings[187] = EulaController.getEula(nuLanguage);

            // Scratch buffer used by the branches that assemble slot 163 out of several pieces. It
            // is created fresh on each call.
            StringBuffer tmp = new StringBuffer();

            // Each branch writes only the slots it lists. Any slot a branch skips keeps the value
            // from the previous load. Because the constructor always loads the default branch
            // first, those gaps show default text. Slots such as 6 to 9 or 186 are assigned by no
            // branch and stay null.
            switch (nuLanguage) {

                // Branch for language code 1. It leaves, among others, slots 24, 133, 143 to 148,
                // 163, 173 and 174 untouched, so they keep their earlier text. Slot 145 in
                // particular is never set here.
                case 1:
                    strings[0] = "\u95dc\u9589";
                    strings[1] = "\u8a2d\u5b9a";
                    strings[2] = "\u8a3b\u518a";
                    strings[3] = "\u5e6b\u52a9";
                    strings[4] = "\u95dc\u65bc";
                    strings[5] = "\u79fb\u52d5\u983b\u9053";
                    strings[10] = "\u4e0a\u4e00\u6b65";
                    strings[11] = "\u653e\u5927";
                    strings[12] = "\u7e2e\u5c0f";
                    strings[13] = "\u589e\u52a0";
                    strings[18] = "\u914d\u7f6e";
                    strings[19] = "\u4f60\u559c\u6b61\u9019\u500b\u983b\u9053\u55ce?";
                    // BRAND_NAME is concatenated when the table is rebuilt, so the stored text
                    // holds the brand value read at that moment.
                    strings[20] = "\u8b1d\u8b1d\uff0c\u6211\u5011\u73fe\u6b63\u70ba\u4f60\u914d\u7f6e "
                            + DefaultOptions.BRAND_NAME;
                    strings[21] = "\u7a0b\u5e8f\u8fd0\u884c\u5e76\u7f51\u7edc\u6210\u529f\u8fde\u63a5";
                    strings[22] = DefaultOptions.BRAND_NAME + " \u6b63\u5728\u95dc\u9589";
                    strings[23] = "\u76ee\u524d\u6c92\u6709\u6d3b\u52d5";
                    strings[25] = "\u9032\u5165\u804a\u5929\u5ba4";
                    strings[26] = "\u8be6\u7ec6\u4fe1\u606f";
                    strings[27] = "\u62e8\u6253\u7535\u8bdd";
                    strings[28] = "\u767c\u77ed\u4fe1";
                    strings[29] = "\u5730\u56fe\u6a21\u5f0f";
                    strings[30] = "\u53d1\u9001\u90ae\u4ef6";
                    strings[31] = "\u9078\u64c7\u52d5\u4f5c";
                    strings[40] = " \u7c73";
                    strings[41] = " \u516c\u91cc";
                    strings[42] = " \u82f1\u5c3a";
                    strings[43] = " \u78bc";
                    strings[44] = " \u82f1\u91cc";
                    strings[51] = "\u4e0d\u8d85\u904e ";
                    strings[52] = "\u6b63\u5728\u6536\u96c6\u8cc7\u6599...";
                    strings[53] = "\u5c0d\u4e0d\u8d77\uff0c\u76ee\u524d\u9023\u63a5\u6709\u554f\u984c\u3002\u8acb\u7a0d\u5f8c\u518d\u8a66!";
                    strings[54] = "\u5167\u90e8 ";
                    strings[55] = "\u6b63\u5728\u5c0b\u627e\u60a8\u7684\u4f4d\u7f6e...";
                    strings[56] = "\u627e\u5230\u60a8\u7684\u4f4d\u7f6e\u3002\u6b63\u5728\u9023\u63a5...";
                    strings[57] = "\u5df2\u9023\u63a5\u5230" + DefaultOptions.BRAND_NAME
                            + " \u3002\u6b63\u5728\u53d6\u5f97\u60a8\u7684\u983b\u9053...";
                    strings[58] = "\u64f7\u53d6\u5167\u5bb9...";
                    strings[59] = "\u5feb\u901f\u63d0\u793a";
                    strings[60] = "\u6b61\u8fce\u4f86\u5230" + DefaultOptions.BRAND_NAME
                            + "\u4e3b\u9801\uff01\n\u6309\"\u589e\u52a0\"\u4f86\u6dfb\u52a0\u66f4\u591a\u983b\u9053\uff0c\u6216\u6309\u8457\u983b\u9053\u5716\u50cf\u62d6\u52d5\u5230\u5176\u4ed6\u9801\u9762\u6216\u5783\u573e\u6876";
                    strings[61] = "\u60a8\u5df2\u5c07\u7d50\u679c\u653e\u5165\u66f8\u7c3d\uff0c\u6b64\u7d50\u679c\u4e0d\u6703\u518d\u88ab\u81ea\u52d5\u522a\u9664\u3002\u8981\u9084\u539f\uff0c\u8acb\u518d\u6309\u500b\u4eba\u8b58\u5225\u78bc\u3002";
                    strings[63] = "\u4f60\u53ef\u62d6\u653e\u4f60\u7684\u5730\u56fe\u6807\u8bb0(\u7eff\u8272\u5934\u50cf)\uff0c\u5c06\u81ea\u5df1\u653e\u7f6e\u5230\u4efb\u4f55\u4f4d\u7f6e\uff0c\u770b\u770b\u90a3\u91cc\u6709\u4ec0\u4e48\uff01\n\u6309\u4e00\u4e0b\u539f\u6765\u7684\u4f4d\u7f6e\uff0c\u6062\u590d\u5230\u771f\u5b9e\u5b9a\u4f4d";
                    strings[64] = "\u73b0\u5728\uff0c\u4f60\u5c06\u518d\u6b21\u6536\u5230\u4f60\u7684\u771f\u5b9e\u4f4d\u7f6e\u7684\u5185\u5bb9\uff01\n\u4f60\u53ef\u5728\u5730\u56fe\u753b\u9762\u4e0a\u62d6\u52a8\u6807\u8bb0\uff0c\u5c06\u81ea\u5df1\u518d\u6b21\u653e\u7f6e\u5230\u53e6\u4e00\u4e2a\u4f4d\u7f6e";
                    // This slot, like 98, 114, 127 and a few others in this branch, holds plain
                    // literal text instead of escaped characters. Those values are written exactly
                    // as shown.
                    strings[65] = "* You've just marked your first event as a favorite! *";
                    strings[66] = "\u4f60\u5df2\u5c06\u81ea\u5df1\u8bbe\u5b9a\u5728\u624b\u52a8\u4f4d\u7f6e\uff01\n\u82e5\u8981\u6062\u590d\u5230\u4f60\u7684\u771f\u5b9e\u4f4d\u7f6e\uff0c\u8bf7\u6309\u753b\u9762\u53f3\u4e0a\u65b9\u7684\u6309\u94ae\uff01";
                    strings[67] = "\u97ff\u9234";
                    strings[68] = "\u9707\u52d5";
                    strings[69] = "\u7121\u8072";
                    strings[70] = "\u95dc\u9589";
                    strings[71] = "\u96e2\u7dda";
                    strings[73] = "\u4f7f\u7528\u8005\u6388\u6b0a\u540c\u610f\u66f8";
                    strings[74] = "\u63a5\u53d7";
                    strings[75] = "\u62d2\u7d55";
                    strings[77] = "\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71\u76ee\u524d\u5df2\u505c\u7528\uff01\u4f60\u60f3\u73fe\u5728\u555f\u7528\u55ce\uff1f";
                    strings[78] = "\u555f\u7528\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71\uff1f";
                    strings[79] = "\u6ce8\u610f\uff1a\u53ea\u6709\u5728" + DefaultOptions.BRAND_NAME
                            + "\u904b\u884c\u6642\uff0c\u624d\u4f7f\u7528\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71";
                    strings[80] = DefaultOptions.BRAND_NAME
                            + "\u5c07\u4e0d\u63a1\u7528\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71";
                    strings[81] = "\u7576\u7528\u5230" + DefaultOptions.BRAND_NAME
                            + "\uff0c\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71\u624d\u6703\u555f\u52d5";
                    strings[82] = "\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71\u6bcf\u5206\u9418\u555f\u52d5\u4e00\u6b21";
                    strings[83] = "\u5168\u7403\u5b9a\u4f4d\u7cfb\u7d71\u6bcf5\u79d2\u66f4\u65b0\u4e00\u6b21\n\u8b66\u544a\uff1a\u80fd\u6e90\u6d88\u8017\u5f88\u9ad8";
                    strings[84] = "\u8acb\u7a0d\u7b49";
                    strings[86] = "\u589e\u52a0\u983b\u9053";
                    strings[92] = "\u5728\u5730\u5716\u4e0a\u67e5\u770b";
                    strings[93] = DefaultOptions.BRAND_NAME + " \u4fdd\u6301\u5411\u60a8\u901a\u5831\u60c5\u6cc1";
                    strings[96] = "\u7cbe\u9078\u983b\u9053\uff1a";
                    strings[97] = "\u76ee\u9304";
                    strings[98] = "* here *";
                    strings[99] = "\u641c\u7d22";
                    strings[100] = "\u6211\u7684\u983b\u9053";
                    strings[101] = "\u7cbe\u9078\u983b\u9053\u8f09\u5165\u4e2d\u2026";
                    strings[102] = "\u983b\u9053\u8f09\u5165\u4e2d\u2026";
                    strings[103] = "\u6c92\u6709\u627e\u5230\u983b\u9053";
                    strings[104] = "\u73fe\u5728\u8a02\u95b1";
                    strings[105] = "\u7acb\u5373\u8cb7";
                    strings[106] = "\u73fe\u5728\u9000\u8a02";
                    strings[107] = "\u8f38\u5165\u95dc\u9375\u5b57";
                    strings[108] = "\u514d\u8cbb";
                    strings[109] = "\u5df2\u652f\u4ed8";
                    strings[110] = "\u672a\u6709\u8a55\u8ad6";
                    strings[111] = "\u6700\u53d7\u6b61\u8fce";
                    strings[112] = "\u6700\u65b0";
                    strings[113] = "\u500b\u8a55\u5206";
                    strings[114] = "* No favorites yet *";
                    strings[115] = "\u5730\u5716\u6a21\u5f0f";
                    strings[116] = "\u8def\u7ebf";
                    strings[117] = "\u6211\u7684\u4f4d\u7f6e";
                    strings[118] = "\u6211\u7684\u6a94\u6848";
                    strings[119] = "\u526f\u983b\u9053\u5305\u62ec\uff1a";
                    strings[120] = "\u66f4\u591a...";
                    strings[121] = "\u8fd4\u56de\u771f\u5b9e\u4f4d\u7f6e";
                    strings[122] = "\u524d\u5f80...";
                    strings[123] = "\u8f93\u5165\u5730\u5740";
                    strings[124] = "\u5bf9\u4e0d\u8d77\uff0c\u7ed3\u679c\u6ca1\u6709\u53d1\u73b0";
                    strings[125] = "\u7ed3\u679c\u4e3a";
                    strings[126] = "\u5bf9\u4e0d\u8d77\uff0c\u4e0e\u670d\u52a1\u5668\u7684\u901a\u4fe1\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u7531\u4e8e\u8fde\u63a5\u95ee\u9898\u6216\u670d\u52a1\u5668\u8d85\u8f7d\u3002\u8bf7\u518d\u8bd5\u4e00\u6b21\uff01";
                    strings[127] = "\u932f\u8aa4";
                    strings[128] = "\u6b63\u5728\u641c\u7d22...";
                    strings[129] = "\u8f15\u6572\u5730\u5716\u4e0a\u7684\u4efb\u4f55\u5730\u65b9\u4f86\u8a2d\u5b9a\u4f60\u7684\u865b\u64ec\u4f4d\u7f6e";
                    strings[130] = "\u5c01\u9501\u5e7f\u544a";
                    strings[131] = "\u5141\u8bb8\u5e7f\u544a";
                    strings[132] = "\u7121\u6cd5\u5b58\u53d6\u4f60\u7684\u4f4d\u7f6e...";
                    strings[134] = "\u4f3c\u4e4e\u901a\u904ehttp\u9023\u63a5\u6642\u6709\u554f\u984c...";
                    strings[135] = "\u6aa2\u67e5\u9023\u7dda\u8a2d\u5b9a";
                    strings[136] = "\u4f3c\u4e4e\u901a\u904e\u7db2\u7d61\u63a5\u53e3\u9023\u63a5\u6642\u6709\u554f\u984c";
                    strings[137] = "\u4f60\u7684\u4f4d\u7f6e\u5df2\u88ab\u8bbe\u5b9a\u4e3a ";
                    // Assigned explicitly, even to an empty value, so that a suffix left by an
                    // earlier German load in this slot is cleared. If this line were removed, the
                    // previous language's text would remain.
                    strings[138] = "";
                    strings[139] = "\u6a19\u6e96";
                    strings[140] = "\u885b\u661f";
                    strings[141] = "\u8def\u6cc1";
                    strings[142] = "\u4f3a\u670d\u5668\u76ee\u524d\u8d85\u8f09\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\uff01";
                    strings[149] = DefaultOptions.BRAND_NAME
                            + "\u5df2\u9000\u51fa\uff0c\u8acb\u6309\u91cd\u65b0\u555f\u52d5\uff01";
                    strings[150] = "\u70ba\u5c0f\u5de5\u5177\u9078\u64c7\u983b\u9053";
                    strings[151] = "\u6c92\u6709\u627e\u5230\u983b\u9053";
                    strings[152] = "\u7121\u6cd5\u9023\u63a5\u5230\u4f3a\u670d\u5668\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\uff01";
                    strings[153] = "\u5c0d\u4e0d\u8d77\uff0c\u76ee\u524d\u7bc4\u570d\u5167\u6c92\u6709\u4efb\u4f55\u7d50\u679c\uff01";
                    strings[154] = "\u6240\u9078\u64c7\u7684\u983b\u9053\u5df2\u9000\u8a02\uff0c\u8acb\u9ede\u9078\u53e6\u4e00\u500b\u65b0\u983b\u9053\u3002";
                    strings[155] = "\u9019\u500b\u5c0f\u5de5\u5177\u9084\u672a\u914d\u7f6e\uff0c\u8acb\u9ede\u64ca\u9032\u884c\u8a2d\u5b9a\u3002";
                    strings[156] = "\u6211\u4e0d\u9700\u8981";
                    strings[157] = "\u7f3a\u5c11\u5167\u5bb9";
                    strings[158] = "\u4e0d\u9069\u7576 / \u5f88\u5dee\u7684\u5167\u5bb9";
                    strings[159] = "\u6211\u4e0d\u60f3\u8aaa";
                    strings[160] = "\u91cd\u8a2d";
                    strings[161] = "\u8857\u666f";
                    strings[162] = "\u4f4d\u7f6e (";
                    strings[164] = "\u5982\u4e0d\u80fd\u78ba\u5b9a\u4f60\u7684\u4f4d\u7f6e, "
                            + DefaultOptions.BRAND_NAME
                            + "\u662f\u4e0d\u80fd\u958b\u59cb\u7684,\u8acb\u518d\u6b21\u5617\u8a66.";
                    strings[165] = "\u5982\u4e0d\u80fd\u78ba\u5b9a\u4f60\u7684\u4f4d\u7f6e, "
                            + DefaultOptions.BRAND_NAME
                            + "\u662f\u4e0d\u80fd\u958b\u59cb\u7684,\u8acb\u78ba\u5b9aWIFI\u662f\u5426\u751f\u6548\u53ca\u518d\u6b21\u5617\u8a66.";
                    strings[166] = "\u9023\u63a5\u5230Facebook";
                    strings[167] = "\u6210\u529f\u767b\u5165";
                    // Copies the reference just stored in slot 167, so both slots show identical
                    // text for this language. Slot 167 must be assigned before this line runs.
                    strings[168] = strings[167];
                    strings[169] = "\u767b\u51fa";
                    strings[170] = "\u767b\u5165";
                    strings[171] = "\u6210\u529f\u767b\u51fa";
                    strings[172] = "\u5df2\u5b8c\u6210";
                    strings[175] = "\u8acb\u9078\u64c7\u767b\u5165\u65b9\u5f0f";
                    strings[176] = DefaultOptions.BRAND_NAME + "\u767b\u5165";
                    strings[177] = "\u4f7f\u7528\u4f60\u7684" + DefaultOptions.BRAND_NAME
                            + "\u66b1\u7a31\u3002\u4f60\u7684\u8a55\u8ad6\u4e0d\u6703\u6709\u7167\u7247\u3002";
                    strings[178] = "Facebook\u767b\u5165";
                    strings[179] = "\u767b\u5165Facebook\u4f86\u4f7f\u7528\u4f60\u7684Facebook\u540d\u7a31\u53ca\u7167\u7247\uff0c\u4f60\u9084\u53ef\u4ee5\u767c\u4f48\u8a55\u8ad6\u5230\u4f60\u7684Wall\u3002";
                    strings[180] = "\u63d0\u4ea4";
                    strings[181] = "\u6309\u6b64\u767b\u5165Facebook";
                    strings[182] = "\u8acb\u8f38\u5165\u8a55\u8ad6";
                    strings[183] = "\u4f60\u7684\u8a55\u8ad6";
                    strings[184] = "\u5beb\u8a55\u8ad6";
                    strings[185] = "\u4e5f\u767c\u4f48\u5230\u6211\u7684Wall";
                    strings[188] = "\u66b1\u7a31";
                    strings[189] = "\u8acb\u8f38\u5165\u4f60\u7684\u66b1\u7a31";
                    strings[190] = "\u6211\u5efa\u8b70\uff1a";
                    strings[191] = "\u4f60\u597d\uff0c\n \u6211\u8a8d\u70ba\u4f60\u61c9\u8a72\u5148\u770b\u770b\u9019\u88e1\uff1a\n";
                    // Emptied on purpose for the same reason as slot 138. It overwrites the
                    // multi-line footer that the German or default branch puts in this slot.
                    strings[192] = "";
                    strings[193] = "\u6b64\u6b04\u662f\u5fc5\u9700\u7684\uff01";
                    strings[194] = "\u8acb\u9078\u64c7\u7167\u7247\u4f86\u6e90";
                    strings[195] = "\u76f8\u6a5f";
                    strings[196] = "\u76f8\u6a5f\u76f8\u7c3f";
                    strings[198] = "\u4ecd\u672a\u6709\u8a55\u8ad6";
                    strings[200] = "\u6253\u958b\u7db2\u9801";
                    strings[201] = "* no more info available *";
                    strings[203] = "* Favorites *";
                    break;

                // German branch. It skips the unit suffixes in 40 to 44 and slots 71, 93, 139,
                // 145, 146 and 160 to 162, among others, so those keep the text of the previous
                // load. That is the default text when the app starts directly in this language.
                case 2:
                    strings[0] = "Beenden";
                    strings[1] = "Einstellungen";
                    strings[2] = "Registrieren";
                    strings[3] = "Hilfe";
                    strings[4] = "Über";
                    strings[5] = "Channels verwalten";
                    strings[10] = "Zurück";
                    strings[11] = "Vergrößern";
                    strings[12] = "Verkleinern";
                    strings[13] = "Hinzufügen";
                    strings[18] = "Ändern";
                    strings[19] = "Wie gefälllt Ihnen dieser Channel?";
                    strings[20] = "Vielen Dank. Wir konfigurieren nun " + DefaultOptions.BRAND_NAME + " für Sie.";
                    strings[21] = DefaultOptions.BRAND_NAME + " ist live!";
                    strings[22] = DefaultOptions.BRAND_NAME + " wird beendet!";
                    strings[23] = "Aktuell keine Ergebnisse";
                    strings[24] = "Dieses Ergebnis ist nicht auf der Karte darstellbar";
                    strings[25] = "Chatten";
                    strings[26] = "Webseite öffnen";
                    strings[27] = "Anrufen";
                    strings[28] = "SMS senden";
                    strings[29] = "Karte anzeigen";
                    strings[30] = "An Freund senden";
                    strings[31] = "Aktion auswählen:";
                    // Slots 51 and 54 get the same text in this branch. Each slot is still
                    // assigned separately because a branch only replaces what it writes.
                    strings[51] = "innerhalb ";

                    strings[52] = "Daten werden zusammengestellt ...";
                    strings[53] = "Es konnte keine Verbingung hergestellt werden. Bitte versuchen Sie es später nochmal!";
                    strings[54] = "innerhalb ";
                    strings[55] = "Position wird ermittelt...";
                    strings[56] = "Position gefunden. Verbindung wird hergestellt...";
                    strings[57] = "Verbunden mit " + DefaultOptions.BRAND_NAME + ". Channels werden geladen...";
                    strings[58] = "Inhalte werden geladen...";
                    strings[59] = "Tipp";
                    strings[60] = "Willkommen bei " + DefaultOptions.BRAND_NAME + "!\n\n"
                            + "Hier sehen Ihre Auswahl von ortsbezogenen Channels.\n"
                            + "Auf der zweiten Seite finden Sie die Liste Ihrer Favoriten.";
                    strings[61] = "Dieses Ergebnis is jetzt festgenagelt und wird nicht mehr automatisch entfernt.";
                    // Explicitly emptied so that text from an earlier load in slot 62 does not
                    // carry over.
                    strings[62] = "";
                    strings[63] = "Per Drag&Drop können Sie Ihren Positionsmarker (grüne Figur) an eine beliebige andere Position ziehen, um sich dort lokale Inhalte anzusehen!\n"
                            + "Klicken Sie auf den original Positionsmarker, um zur echten Position zurückzukehren.";
                    strings[64] = "Ab jetzt erhalten Sie wieder lokale Inhalte für Ihre echte Position!\n"
                            + "Mittels Drag&Drop des Markers in der Kartenansicht können Sie sich auch wieder woanders platzieren.";
                    strings[65] = "Sie haben Ihr erstes Ergebnis als " + "\"" + "Favorit" + "\"" + " markiert. " +
                            "Es wird jetzt in der Favoriten-Liste auf dem Startbildschirm gespeichert!";
                    strings[66] = "Sie haben sich an eine manuelle Position gesetzt!\n"
                            + "Drücken Sie auf die Schaltfäche rechts oben, um wieder Inhalte für Ihre reale Position zu erhalten.";

                    strings[67] = "klingeln";
                    strings[68] = "vibrieren";
                    strings[69] = "lautlos";
                    strings[70] = "aus";
                    strings[73] = "Endnutzer Vereinbarung";
                    strings[74] = "Annehmen";
                    strings[75] = "Ablehnen";
                    strings[77] = "GPS ist derzeit deaktiviert! Möchten Sie es jetzt anschalten?";
                    strings[78] = "GPS aktivieren?";
                    strings[79] = "Hinweis: GPS wird nur verwendet, wenn " + DefaultOptions.BRAND_NAME + " im Vordergrund läuft!";
                    strings[80] = DefaultOptions.BRAND_NAME + " verwendet GPS nicht.";
                    strings[81] = DefaultOptions.BRAND_NAME + " verwendet GPS nur, wenn es in den Vordergrund geholt wird.";
                    strings[82] = "GPS wird einmal pro Minute abgefragt.";
                    strings[83] = "GPS wird einmal alle 5 Sekunden abgefragt. Achtung: Hoher Energieverbrauch!";
                    strings[84] = "Bitte warten...";

                    strings[86] = "Hinzufügen";
                    strings[92] = "Kartenansicht";
                    strings[96] = "Empfohlen";
                    strings[97] = "Kategorien";
                    strings[98] = "Hier:";
                    strings[99] = "Suchen";
                    strings[100] = "Meine Channels";
                    strings[101] = "Channels werden geladen...";
                    strings[102] = "Channels werden geladen";
                    strings[103] = "Keine Kanäle gefunden.";
                    strings[104] = "Jetzt abonnieren!";
                    strings[105] = "Jetzt kaufen!";
                    strings[106] = "Jetzt entfernen!";
                    strings[107] = "Suchbegriff eingeben";
                    strings[108] = "Gratis";
                    strings[109] = "Schon gekauft!";
                    strings[110] = "Noch keine Kommentare.";
                    strings[111] = "Beliebt";
                    strings[112] = "Neu";
                    strings[113] = " ratings";
                    strings[114] = "Noch keine Favoriten!\n\nÜber den Stern auf der Detailansicht können Favoriten hinzugefügt oder entfernt werden.";
                    // my location submenu
                    strings[115] = "Kartenmodus";
                    strings[116] = "Navigieren";
                    strings[117] = "Mein Standort";
                    strings[118] = "Mein Profil";
                    strings[119] = "Enthaltene Sub-Channels:";
                    strings[120] = "Mehr ...";
                    strings[121] = "Auf reale Position setzen";
                    strings[122] = "Gehe zu...";
                    strings[123] = "Ort eingeben";
                    strings[124] = "Leider keine Ergebnisse gefunden.";
                    strings[125] = "Ergebnisse für";
                    strings[126] = "Die Kommunikation mit dem Server ist leider gescheitert. Besteht eine Netzverbindung? Bitte erneut versuchen!";
                    strings[127] = "Fehler!";
                    strings[128] = "Suche...";
                    strings[129] = "Tippen Sie auf die Karte um sich dorthin zu versetzen.";
                    strings[130] = "Werbung abschalten";
                    strings[131] = "Werbung anschalten";
                    strings[132] = "Ihre Position wurde nicht gefunden...";
                    strings[133] = "Positionsquellen verwalten";
                    strings[134] = "Es scheint ein http-Problem zu bestehen...";
                    strings[135] = "Verbindungseinstellungen überprüfen";
                    strings[136] = "Es scheint ein Socket-Problem zu bestehen...";
                    strings[137] = "Ihre Position wurde nach ";
                    strings[138] = " gesetzt";
                    strings[140] = "Satellit";
                    strings[141] = "Verkehr";
                    strings[142] = "Die Server sind derzeit überlastet. Bitte versuchen Sie es später erneut!";
                    strings[143] = "Menü";
                    strings[144] = "Aktionen";
                    strings[147] = "nur GPS";
                    strings[148] = "Positionierung";
                    strings[149] = DefaultOptions.BRAND_NAME + " wurde beendet. Zum Neustarten hier drücken!";
                    strings[150] = "Wählen Sie einen Channel für das Widget:";
                    strings[151] = "Keine Channels gefunden";
                    strings[152] = "Verbindung zum Server gescheitert. Bitte versuchen Sie es später erneut!";
                    strings[153] = "Derzeit keine Ergebnisse.";
                    strings[154] = "Der gewählte Channel wurde nicht gefunden. Um einen neuen auszuwählen, hier klicken!";
                    strings[155] = "Dieses Widget ist noch nicht konfiguriert. Dazu bitte hier klicken!";
                    strings[156] = "Kein Bedarf (mehr)";
                    strings[157] = "Fehlende Daten";
                    strings[158] = "Unangemessener / schlechter Inhalt";
                    strings[159] = "Keine Angabe";
                    strings[164] = "Ihr Ort konnte nicht bestimmt werden. " + DefaultOptions.BRAND_NAME
                            + " kann ohne Ortsinformation nicht gestartet werden. Bitte versuchen Sie es später erneut.";
                    strings[165] = "Ihr Ort konnte nicht bestimmt werden. " + DefaultOptions.BRAND_NAME
                            + " kann ohne Ortsinformation nicht gestartet werden. Bitte prüfen Sie ob WLAN aktiviert ist und versuchen Sie es später erneut.";
                    strings[166] = "Mit Facebook verbinden.";
                    strings[167] = "Erfolgreich mit Facebook verbunden!";
                    strings[168] = "Erfolgreich mit Facebook verbunden!";
                    strings[169] = "Abmelden";
                    strings[170] = "Anmelden";
                    strings[171] = "Erfolgreich abgemeldet von Facebook!";
                    strings[172] = "Fertig";
                    strings[173] = "Die Verbindung zu Facebook wurde getrennt! Bitte auf das Facebooklogo drücken um erneut einzuloggen!";
                    strings[180] = "Absenden";
                    strings[181] = "Hier auf Facebook anmelden";
                    strings[182] = "Bitte Kommentar eingeben";
                    strings[183] = "Ihr Kommentar";
                    strings[184] = "Jetzt Kommentar schreiben";
                    strings[185] = "Auch an meine Pinnwand senden";
                    strings[188] = "Name";
                    strings[189] = "Bitte geben Sie einen Namen ein";
                    strings[190] = "Ich empfehle: ";
                    strings[191] = "Hi,\nIch denke, Du solltest Dir das mal ansehen:\n\n";
                    strings[192] = "\n\n----\nDies Nachricht wurde versandt aus " + DefaultOptions.BRAND_NAME + " ("
                            + DefaultOptions.BRAND_LINK_URL + ")";
                    strings[193] = "Dies ist ein Pflichfeld!";
                    strings[194] = "Bitte wählen Sie ein Bildquelle";
                    strings[195] = "Kamera";
                    strings[196] = "Galerie";
                    strings[198] = "Noch keine Kommentare";
                    strings[200] = "Seite auf der Wall öffnen";
                    strings[201] = "Keine weiteren Informationen verfügbar.";
                    strings[203] = "Favoriten";
                    // The buffer is new and untouched at this point, so this clear has no effect
                    // on the first and only use of it in this branch.
                    tmp.delete(0, tmp.length());
                    // Slot 145 is not assigned in this branch, so the text inserted three times
                    // comes from the previous load. After a start through the constructor that is
                    // the default value, giving, for example, "<BRAND_NAME> kann neben GPS auch
                    // WIFI/CellID zur Positionierung ..." with the brand constant filled in.
                    tmp.append(DefaultOptions.BRAND_NAME).append(" kann neben GPS auch ").append(strings[145])
                            .append(" zur Positionierung (auch in Gebäuden) nutzen.\n")
                            .append("Sollte die Positionierung über ").append(strings[145]).append(" fehlschlagen, wird GPS verwendet.\n\n")
                            .append("Wenn Sie ").append(strings[145]).append(" auswählen, wird WLAN automatisch aktiviert. " +
                                    "Sie können diese Option jederzeit unter Einstellungen ändern!");
                    // Slot 163 is only built in this branch and the default branch. Language 1
                    // keeps whichever version was built last.
                    strings[163] = tmp.toString();

                    break;
                // Fallback for language 0 and for any code without its own case, for example 7.
                // Because the constructor always runs this branch first, it is the only branch
                // that fills some slots, such as 174, 199 and 202.
                default: {
                    strings[0] = "Off";
                    strings[1] = "Settings";
                    strings[2] = "Register";
                    strings[3] = "Help";
                    strings[4] = "About";
                    strings[5] = "Move Channels";
                    strings[10] = "Back";
                    strings[11] = "Zoom in";
                    strings[12] = "Zoom out";
                    strings[13] = "Add";
                    strings[18] = "Configure";
                    strings[19] = "How do you like the channel?";
                    strings[20] = "Thank you. We are now configuring " + DefaultOptions.BRAND_NAME + " for you.";
                    strings[21] = DefaultOptions.BRAND_NAME + " is active!";
                    strings[22] = DefaultOptions.BRAND_NAME + " is shutting down!";
                    strings[23] = "Currently no results";
                    strings[24] = "This result can not be displayed on a map.";
                    strings[25] = "Enter chat";
                    strings[26] = "Go to website";
                    strings[27] = "Call";
                    strings[28] = "Send sms";
                    strings[29] = "Show on map";
                    strings[30] = "Send to a friend";
                    strings[31] = "Select action:";
                    // Unit suffixes start with a space, so a number can be placed directly before
                    // them. Only this branch and language 1 set them, so German keeps these values
                    // from the earlier default load.
                    strings[40] = " m";
                    strings[41] = " km";
                    strings[42] = " ft";
                    strings[43] = " yd";
                    strings[44] = " mi";
                    strings[51] = "within ";
                    strings[52] = "Collecting information ...";
                    strings[53] = "Sorry, there is currently a connection problem. Please try again later!";
                    strings[54] = "within ";
                    strings[55] = "Finding your location...";
                    strings[56] = "Found your location. Connecting...";
                    strings[57] = "Connected to " + DefaultOptions.BRAND_NAME + ". Getting your channels...";
                    strings[58] = "Fetching content...";
                    strings[59] = "QuickTip";
                    strings[60] = "Welcome to " + DefaultOptions.BRAND_NAME + "!\n\n"
                        + "Here you see your personal selection of channels."
                        + " Manage your channel pages by keeping a channel pressed and dragging it.";
                    strings[61] = "You bookmarked this result. It will no longer be automatically removed. To undo, press pin again.";
                    strings[62] = "";
                    strings[63] = "You can drag&drop your map marker (green avatar) to place yourself at any position and see what's there!\n"
                        + "Tap the original position to revert to real positioning.";
                    strings[64] = "You will now again receive content for your real position!\n"
                            + "You can drag your marker on the map screen to place yourself to another location again.";
                    strings[65] =
                        "You have just marked your first event as\"favorite\"!" +
                        " It is now stored in the favorites page on the main deck!";
                    strings[66] = "You have placed yourself at a manual position!\n"
                            + "Press the button on the top right of the screen if you want to revert to your real location!";
                    strings[67] = "ring";
                    strings[68] = "vibrate";
                    strings[69] = "silent";
                    strings[70] = "off";
                    strings[71] = "offline";
                    strings[73] = "End User License Agreement";
                    strings[74] = "Accept";
                    strings[75] = "Decline";
                    strings[77] = "GPS is currently disabled! Do you want to enable it now?";
                    strings[78] = "Enable GPS?";
                    strings[79] = "Note: GPS is only used when " + DefaultOptions.BRAND_NAME + " is running in the foreground.";
                    strings[80] = DefaultOptions.BRAND_NAME + " will not use GPS.";
                    strings[81] = DefaultOptions.BRAND_NAME + " just uses GPS once when it is brought to front.";
                    strings[82] = "GPS is activated once a minute.";
                    strings[83] = "GPS update every 5 seconds. Warning: High energy consumption.";
                    strings[84] = "Please wait...";

                    strings[86] = "Add channels";
                    strings[92] = "View on map";
                    strings[93] = DefaultOptions.BRAND_NAME + " keeps you informed!";
                    strings[96] = "Featured Channels";
                    strings[97] = "Categories";
                    strings[98] = "Here:";
                    strings[99] = "Search";
                    strings[100] = "My Channels";
                    strings[101] = "Loading featured channels...";
                    strings[102] = "Loading channels...";
                    strings[103] = "No channels found";
                    strings[104] = "Subscribe now!";
                    strings[105] = "Buy now!";
                    strings[106] = "Unsubscribe now";
                    strings[107] = "Enter keywords";
                    strings[108] = "Free ";
                    strings[109] = "Already paid for";
                    strings[110] = "No comments yet";
                    strings[111] = "Most popular";
                    strings[112] = "Newest";
                    strings[113] = " ratings";
                    strings[114] = "No favorites yet.\n\nPress the star on the detail page to add or remove favorites!";
                    strings[115] = "Map mode";
                    strings[116] = "Navigate there";
                    strings[117] = "My location";
                    strings[118] = "My profile";
                    strings[119] = "Contains as sub-channels:";
                    strings[120] = "More ...";
                    strings[121] = "Back to real position";
                    strings[122] = "Go to...";
                    strings[123] = "Enter address";
                    strings[124] = "Sorry, no results found.";
                    strings[125] = "Results for ";
                    strings[126] = "Sorry, the communication with the server failed, perhaps due to connection problems or server overload. Please try again!";
                    strings[127] = "Error";
                    strings[128] = "Searching ...";
                    strings[129] = "Enter address or tap on the map to set your virtual position";
                    strings[130] = "Block ads";
                    strings[131] = "Allow ads";
                    strings[132] = "Cannot access your location...";
                    strings[133] = "Manage positioning sources";
                    strings[134] = "There seems to be a connection problem via http...";
                    strings[135] = "Check connection settings";
                    strings[136] = "There seems to be a connection problem via sockets...";
                    strings[137] = "Your position has been set to ";
                    strings[138] = "";
                    strings[139] = "Normal";
                    strings[140] = "Satellite";
                    strings[141] = "Traffic";
                    strings[142] = "The servers are currently overloaded. Please try again later!";
                    strings[143] = "Menu";
                    strings[144] = "Actions";
                    // Must be assigned before slot 163 is assembled below, which reads this value
                    // three times.
                    strings[145] = "WIFI/CellID";
                    strings[146] = "WIFI/GPS/CellID";
                    strings[147] = "GPS only";
                    strings[148] = "Positioning";
                    strings[149] = DefaultOptions.BRAND_NAME + " was quit. Press to restart!";
                    strings[150] = "Choose a channel for the widget:";
                    strings[151] = "No channels found";
                    strings[152] = "Could not connect to servers. Please try again later!";
                    strings[153] = "Sorry, currently no results in range!";
                    strings[154] = "The selected channel was unsubscribed. Please click to choose a new one.";
                    strings[155] = "This widget is not yet configured. Please click to do so.";
                    strings[156] = "I don't need it";
                    strings[157] = "Missing content";
                    strings[158] = "Inappropriate / bad content";
                    strings[159] = "I don't want to tell";
                    strings[160] = "Reset";
                    strings[161] = "Street View";
                    strings[162] = "Position (";
                    // The buffer has not been used yet in this branch, so the clear only matters
                    // if earlier appends are ever added to this branch.
                    tmp.delete(0, tmp.length());
                    // With the default slot 145, the result reads "In addition to GPS <BRAND_NAME>
                    // can also use WIFI/CellID to determine your position even indoors." followed
                    // by the fallback and WiFi sentences. The last two appended parts are joined
                    // with no space between them.
                    tmp.append("In addition to GPS ").append(DefaultOptions.BRAND_NAME).append(" can also use ")
                            .append(strings[145]).append(" to determine your position even indoors.\n")
                            .append("If position can not be obtained by ").append(strings[145])
                            .append(", GPS will be used instead.\n\n").append("If you select ").append(strings[145])
                            .append(", WiFi will be automatically activated.")
                            .append("You can change this option in the settings screen.");
                    strings[163] = tmp.toString();
                    strings[164] = "Your location could not be determined. " + DefaultOptions.BRAND_NAME
                            + " cannot be launched without location information. Please try again later.";
                    strings[165] = "Your location could not be determined. " + DefaultOptions.BRAND_NAME
                            + " cannot be launched without location information. Please make sure that WiFi is activated and try again later.";
                    strings[166] = "Connect to Facebook";
                    strings[167] = "Successfully logged in!";
                    strings[168] = "Successfully logged in!";
                    strings[169] = "Log out";
                    strings[170] = "Log in";
                    strings[171] = "Successfully logged out!";
                    strings[172] = "Done";
                    strings[173] = "The connection to Facebook was terminated. Tap the Facebook logo to reconnect!";
                    strings[174] = "  ?  ";
                    strings[175] = "Please choose a login type";
                    strings[176] = "Nickname";
                    strings[177] = "Use your nickname for this app. Your comments will not have a picture.";
                    strings[178] = "Facebook login";
                    strings[179] = "Log in to Facebook to use your Facebook name and picture. You can then also post the comment to your wall.";
                    strings[180] = "Submit";
                    strings[181] = "Press to log in to Facebook";
                    strings[182] = "Please enter a comment";
                    strings[183] = "Your comment";
                    strings[184] = "Write a comment";
                    strings[185] = "Also post to my wall";
                    strings[188] = "Nickname";
                    strings[189] = "Please enter your nickname";
                    strings[190] = "I recommend: ";
                    strings[191] = "Hi,\nI think you should take a look at this:\n\n";
                    strings[192] = "\n\n----\nThis message was sent using " + DefaultOptions.BRAND_NAME + " ("
                            + DefaultOptions.BRAND_LINK_URL + ")";
                    strings[193] = "This field is mandatory!";
                    strings[194] = "Please select a picture source";
                    strings[195] = "Camera";
                    strings[196] = "Gallery";
                    strings[198] = "No comments yet";
                    strings[199] = "Hybrid";
                    strings[200] = "Open wall page";
                    strings[201] = "No additional information available.";
                    // Explicitly emptied so that this slot never keeps text from another
                    // language's load.
                    strings[202] = "";
                    strings[203] = "Favorites";
                    break;
                }
            }


            // Must be updated before the loop below, because the loop picks overrides by comparing
            // them with this field. Setting it afterwards would apply the previous language's
            // overrides instead.
            currentLanguage = nuLanguage;
            // The lock covers only the override vector, so an override() call on another thread
            // cannot add an entry while the loop is reading it.
            synchronized (overrides) {
                int length = overrides.size();
                // Overrides are applied in insertion order. When two entries target the same slot
                // for the same language, the one added later wins.
                for (int i = 0; i < length; i++) {
                    StringOverride current = (StringOverride) (overrides.elementAt(i));
                    // Entries for other languages are kept and take effect only when a later
                    // switch selects their language.
                    if (current.language == currentLanguage) {
                        // The identification must lie in 0 to 203. Otherwise this assignment
                        // throws ArrayIndexOutOfBoundsException, and since the entry stays in the
                        // vector, every later switch would throw again at this point.
                        strings[current.identification] = current.nuString;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every URL slot from DefaultOptions constants, platformString and the language code.
     * Several slots are built from slot 7 or slot 8, so those two must be assigned before the
     * lines that read them.
     */
    public void recomputeUrls(short nuLanguage) {
        // One buffer is reused for every URL. It is cleared with delete(0, length) after each
        // toString. Without a clear, the next URL would start with the previous one's text.
        StringBuffer builder = new StringBuffer();

        // Slot 16 is built without any scheme prefix, unlike the other server URLs. It is the
        // server tier plus the release segment plus "aq" and "lu" plus the brand domain.
        urls[16] = builder.append(DefaultOptions.URL_SERVER_TIER).append(DefaultOptions.URL_RELEASE)
                .append("aq").append("lu")
                .append(DefaultOptions.BRAND_DOMAIN).toString();
        // Clears the buffer so that basicServerURL starts from the scheme alone instead of
        // continuing slot 16.
        builder.delete(0, builder.length());

        // Common plain-HTTP prefix: the scheme, then URL_SERVER_TIER, URL_RELEASE and "aq". Host
        // parts such as "mw" or "ww" plus the brand domain are appended to it below.
        final String basicServerURL = builder.append("http://").append(DefaultOptions.URL_SERVER_TIER).append(DefaultOptions.URL_RELEASE)
                .append("aq").toString();
        builder.delete(0, builder.length());
        // Same prefix with the secure scheme. It is only used to build slot 8.
        final String basicServerURLsecure = builder.append("https://").append(DefaultOptions.URL_SERVER_TIER).append(DefaultOptions.URL_RELEASE)
                .append("aq").toString();
        builder.delete(0, builder.length());

        // Slot 7 is the base that most of the JSON, store, geocode and account endpoints below
        // extend, so it must be set before them.
        urls[7] = builder.append(basicServerURL).append("mw").append(DefaultOptions.BRAND_DOMAIN).toString();
        builder.delete(0, builder.length());
        // HTTPS counterpart of slot 7. Only the metadata and credentials endpoints use it, and
        // only when USE_HTTPS is true.
        urls[8] = builder.append(basicServerURLsecure).append("mw").append(DefaultOptions.BRAND_DOMAIN).toString();
        builder.delete(0, builder.length());

        // Help pages take LANGUAGE_CODE from DefaultOptions, not from nuLanguage. With
        // platformString "android/" the path ends ".../<LANGUAGE_CODE>/android/fliplist". While
        // platformString is still empty it ends ".../<LANGUAGE_CODE>/fliplist". Slots 0 to 4
        // differ only in this final page name.
        urls[1] = builder.append(basicServerURL).append("ww").append(DefaultOptions.BRAND_DOMAIN).append("/help/").append(DefaultOptions.BRANDING).append('/').append(DefaultOptions.LANGUAGE_CODE).append('/').append(platformString).append("fliplist").toString();
        builder.delete(0, builder.length());
        urls[0] = builder.append(basicServerURL).append("ww").append(DefaultOptions.BRAND_DOMAIN).append("/help/").append(DefaultOptions.BRANDING).append('/').append(DefaultOptions.LANGUAGE_CODE).append('/').append(platformString).append("overview").toString();
        builder.delete(0, builder.length());
        urls[2] = builder.append(basicServerURL).append("ww").append(DefaultOptions.BRAND_DOMAIN).append("/help/").append(DefaultOptions.BRANDING).append('/').append(DefaultOptions.LANGUAGE_CODE).append('/').append(platformString).append("settings").toString();
        builder.delete(0, builder.length());
        urls[3] = builder.append(basicServerURL).append("ww").append(DefaultOptions.BRAND_DOMAIN).append("/help/").append(DefaultOptions.BRANDING).append('/').append(DefaultOptions.LANGUAGE_CODE).append('/').append(platformString).append("resultlist").toString();
        builder.delete(0, builder.length());
        urls[4] = builder.append(basicServerURL).append("ww").append(DefaultOptions.BRAND_DOMAIN).append("/help/").append(DefaultOptions.BRANDING).append('/').append(DefaultOptions.LANGUAGE_CODE).append('/').append(platformString).append("channelmap").toString();
        builder.delete(0, builder.length());
        // A fixed literal that does not depend on any option or on the language. The clear after
        // it has nothing to remove.
        urls[6] = "http://version.service.example/v/current";
        builder.delete(0, builder.length());
        // Reads slot 7, which was set above, and adds the client channels JSON path.
        urls[9] = builder.append(urls[7]).append('/').append("client").append("/json/channels").toString();
        builder.delete(0, builder.length());
        // USE_HTTPS decides whether the metadata and credentials endpoints are built on slot 8 or
        // on slot 7. All other endpoints always use slot 7.
        if (DefaultOptions.USE_HTTPS) {
            urls[36] = builder.append(urls[8]).append('/').append("client").append("/json/metadata").toString();
            builder.delete(0, builder.length());
            urls[10] = builder.append(urls[8]).append('/').append("client").append("/json/credentials").toString();
        } else {
            urls[36] = builder.append(urls[7]).append('/').append("client").append("/json/metadata").toString();
            builder.delete(0, builder.length());
            urls[10] = builder.append(urls[7]).append('/').append("client").append("/json/credentials").toString();
        }
        builder.delete(0, builder.length());
        // Account activation page under the user path of slot 7.
        urls[5] = builder.append(urls[7]).append('/').append("user").append("/account/activate.htm").toString();
        builder.delete(0, builder.length());
        // JSON_NONCE picks between two nonce paths. Both sit under the client path of slot 7.
        urls[12] = builder.append(urls[7]).append('/').append("client").append(DefaultOptions.JSON_NONCE ? "/json/nonce" : "/generateNonce").toString();
        builder.delete(0, builder.length());
        urls[11] = builder.append(urls[7]).append('/').append("recommend/recommend").append(".jsp").toString();
        // Base for the map service's static map images. It ends in '?', so query parameters can be
        // appended directly.
        urls[13] = "http://maps.google.com/staticmap?";
        builder.delete(0, builder.length());
        // Appended to slot 7 without an extra slash, because the literal itself starts with one.
        urls[20] = builder.append(urls[7]).append("/servlets-war/xcode").toString();
        builder.delete(0, builder.length());
        // Built on basicServerURL with the "ww" host part, like the help pages, but without the
        // platform segment.
        urls[21] = builder.append(basicServerURL).append("ww").append(DefaultOptions.BRAND_DOMAIN).append("/map/iphone").toString();
        builder.delete(0, builder.length());

        // Start of the store and account JSON endpoints. Each one is slot 7 plus "/user" plus a
        // fixed path.
        urls[22] = builder.append(urls[7]).append('/').append("user").append("/json/account/register.json").toString();
        builder.delete(0, builder.length());
        urls[23] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/list.json").toString();
        builder.delete(0, builder.length());
        urls[24] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/search.json").toString();
        builder.delete(0, builder.length());
        urls[25] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/search_suggestions.json").toString();
        builder.delete(0, builder.length());
        urls[26] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/detail.json").toString();
        builder.delete(0, builder.length());
        // Written with "/user" as a single string instead of '/' plus "user". The result is
        // identical to slot 31, which points at the same ratings path.
        urls[27] = builder.append(urls[7]).append("/user").append("/store2/channels/ratings.json").toString();
        builder.delete(0, builder.length());
        // Assigned out of index order. That is harmless, because each slot is written by index and
        // nothing between these lines reads the others.
        urls[32] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/listmy.json").toString();
        builder.delete(0, builder.length());
        urls[28] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/subscribe.json").toString();
        builder.delete(0, builder.length());
        urls[29] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/unsubscribe.json").toString();
        builder.delete(0, builder.length());
        urls[30] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/rate.json").toString();
        builder.delete(0, builder.length());
        urls[31] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/ratings.json").toString();
        builder.delete(0, builder.length());
        urls[33] = builder.append(urls[7]).append('/').append("user").append("/store2/channels/report_spam.json").toString();
        builder.delete(0, builder.length());

        // Built from separate "/" pieces, which yield ".../client/json/idString" under slot 7.
        urls[37] = builder.append(urls[7]).append("/").append("client").append("/").append("json/idString").toString();
        builder.delete(0, builder.length());

        // Forward and reverse geocoding endpoints under the content path of slot 7.
        urls[14] = builder.append(urls[7]).append('/').append("content").append("/geocode").toString();
        builder.delete(0, builder.length());
        urls[15] = builder.append(urls[7]).append('/').append("content").append("/reversegeocode").toString();
        builder.delete(0, builder.length());

        // Separate base for the wall service, made from its own tier and release constants.
        // WALL_HTTPS picks the scheme, and the path ends in "/ug/", so every wall endpoint below
        // simply appends its name.
        final String basicWallPath = builder.append(DefaultOptions.WALL_HTTPS ? "https://" : "http://")
                .append(DefaultOptions.URL_SERVER_TIER_WALL).append(DefaultOptions.URL_RELEASE_WALL)
                .append("aq").append("gr")
                .append(DefaultOptions.BRAND_DOMAIN)
                .append("/ug/").toString();
        builder.delete(0, builder.length());
        // Wall endpoints follow, each being basicWallPath plus one fixed name. They fill slots 17
        // to 19, 40 to 46 and 49, out of index order.
        urls[40] = builder.append(basicWallPath).append("fetchinfo").toString();
        builder.delete(0, builder.length());
        urls[17] = builder.append(basicWallPath).append("userActivities").toString();
        builder.delete(0, builder.length());
        urls[43] = builder.append(basicWallPath).append("contacts").toString();
        builder.delete(0, builder.length());
        urls[42] = builder.append(basicWallPath).append("comment").toString();
        builder.delete(0, builder.length());
        urls[41] = builder.append(basicWallPath).append("like").toString();
        builder.delete(0, builder.length());
        urls[44] = builder.append(basicWallPath).append("reportComment").toString();
        builder.delete(0, builder.length());
        urls[18] = builder.append(basicWallPath).append("checkin").toString();
        builder.delete(0, builder.length());
        urls[19] = builder.append(basicWallPath).append("attend").toString();
        builder.delete(0, builder.length());
        urls[46] = builder.append(basicWallPath).append("friendsCheckins").toString();
        builder.delete(0, builder.length());
        // The only wall endpoint that ends in a slash, so further path parts can be appended to
        // it.
        urls[45] = builder.append(basicWallPath).append("browsethewall/").toString();
        // Base for a map search. It ends in "q=", so a query can be appended directly.
        urls[47] = "http://maps.google.com/maps/?q=";
        builder.delete(0, builder.length());

        // Built directly from basicServerURL, "mw" and the brand domain, which is the same root as
        // slot 7. The rest of the path is added piece by piece.
        urls[48] = builder.append(basicServerURL).append("mw").append(DefaultOptions.BRAND_DOMAIN).append('/').append("user").append('/').append("previewcode/add.json").toString();
        builder.delete(0, builder.length());
        // No clear follows this line. The switch below assigns plain literals and never touches
        // the buffer again.
        urls[49] = builder.append(basicWallPath).append("fetchappid").toString();

        // The only language-dependent URLs. Code 2 gets the file names starting with "G", and
        // every other code, including 1, gets the ones starting with "E".
        switch (nuLanguage) {
            case 2: {
                urls[35] = "GGPSNotActiveError.html";
                urls[34] = "GGPSNotAllowedError.html";
                break;
            }
            default: {
                urls[35] = "EGPSNotActiveError.html";
                urls[34] = "EGPSNotAllowedError.html";
                break;
            }
        }
    }

    /**
     * Normalizes the new segment and rebuilds the URLs for the current language. The text table is
     * not reloaded, because no string depends on the platform.
     */
    protected void setPlatformString(String nuPlatfromString) {
        this.platformString = nuPlatfromString;
        // Ensures exactly one trailing slash is present. "ios" becomes "ios/", and "ios/" stays as
        // it is. An empty argument becomes "/", which puts a double slash into the help URLs.
        if (!platformString.endsWith("/")) {
            platformString = platformString + "/";
        }

        //we need to recompute those URLs, because they depend on this platformString
        recomputeUrls(this.currentLanguage);
    }

    /**
     * Records a replacement for one text slot in one language and then reloads the current
     * language. The new entry is applied at once if it matches, and it is reapplied after every
     * later switch to that language. The toOverride key must be in 0 to 203.
     */
    @Override
    public void override(short language, short toOverride, String overrideString) {
        // Adding under the same lock that switchToLanguage holds while iterating keeps the vector
        // from changing during a reapply.
        synchronized (overrides) {
            overrides.addElement(new StringOverride(language, toOverride, overrideString));
        }
        // Forced because the language is not changing. The full reload rewrites the table and then
        // reapplies every stored override, including the new one. Adding the same slot again
        // appends a second entry, and that later entry then wins.
        switchToLanguage(this.currentLanguage, true);
    }

    /**
     * Plain data record for one override: the language it applies to, the string slot it replaces
     * and the replacement text. switchToLanguage reads its fields directly.
     */
    private class StringOverride {
        /**
         * Compared with currentLanguage to decide whether this entry is applied during a reload.
         */
        public short language;
        /**
         * Index into the strings array. It is not range-checked when stored.
         */
        public short identification;
        /**
         * Stored as given and written into the slot as is, with no substitution of the brand name.
         */
        public String nuString;

        /**
         * The parameter named type is stored as the slot index in identification.
         */
        public StringOverride(short language, short type, String string) {
            this.language = language;
            this.identification = type;
            this.nuString = string;
        }
    }
}
