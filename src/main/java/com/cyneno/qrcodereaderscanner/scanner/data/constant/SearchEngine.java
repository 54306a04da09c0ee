/*
 * Lists the supported search engines, each with a display name and a query-prefix URL. OTHER
 * differs from the rest: its label is a localized string and its URL is a user-saved preference,
 * falling back to the Ask.com prefix. Lookups by enum name or by localized name return GOOGLE when
 * nothing matches.
 */
package com.cyneno.qrcodereaderscanner.scanner.data.constant;

import android.content.Context;

import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.PrefKey;

public enum SearchEngine {
    GOOGLE("Google", "https://www.google.com/search?q="),
    BING("Bing", "https://www.bing.com/search?q="),
    BAIDU("Baidu", "https://www.baidu.com/s?wd="),
    YAHOO("Yahoo!", "https://search.yahoo.com/search?p="),
    YANDEX("Yandex", "https://www.yandex.com/search/?text="),
    DUCK_DUCK_GO("DuckDuckGo", "https://duckduckgo.com/?q="),
    ECOSIA("Ecosia", "https://www.ecosia.org/search?q="),
    ASK_COM("Ask.com", "https://www.ask.com/web?q="),
    /**
     * This URI applies only while no custom URL is saved under SETTINGS_SEARCH_ENGINE_OTHER_URL.
     */
    OTHER("Other", "https://www.ask.com/web?q=");

    private String engineName;
    private String uri;

    SearchEngine(String engineName, String uri) {
        this.engineName = engineName;
        this.uri = uri;
    }

    public String getLocalizedName(Context context) {
        return this == OTHER ? context.getString(R.string.other) : this.engineName;
    }

    public String getNameForSettingScreen(Context context) {
        // For OTHER, the settings screen shows the saved URL itself in place of a name.
        return this == OTHER ? getUri(context) : this.engineName;
    }

    public String getUri(Context context) {
        return this == OTHER ? AppPreference.getInstance(context).getString(PrefKey.SETTINGS_SEARCH_ENGINE_OTHER_URL, this.uri) : this.uri;
    }

    public static SearchEngine fromEnumName(String enumName) {
        // A null or unknown name yields GOOGLE. Matching is case-sensitive, so "BING" gives BING
        // but "bing" gives GOOGLE.
        SearchEngine searchEngine = GOOGLE;

        if (enumName != null) {
            for (SearchEngine eng : SearchEngine.values()) {
                if (eng.name().equals(enumName)) {
                    searchEngine = eng;
                    break;
                }
            }
        }

        return searchEngine;
    }

    public static SearchEngine fromLocalizedName(Context context, String localizedName) {
        SearchEngine searchEngine = GOOGLE;

        for (SearchEngine eng : SearchEngine.values()) {
            // A null or unmatched localizedName never matches, so the loop ends and GOOGLE is
            // returned.
            if (eng.getLocalizedName(context).equals(localizedName)) {
                searchEngine = eng;
                break;
            }
        }

        return searchEngine;
    }

    public static String[] getLocalizedNamesSearchEngines(Context context) {
        // Entries follow values() order, so index i of the result maps back to values()[i].
        String[] resArray = new String[SearchEngine.values().length];
        for (int i = 0; i < resArray.length; i++) {
            resArray[i] = SearchEngine.values()[i].getLocalizedName(context);
        }
        return resArray;
    }

    public String getEngineName() {
        return engineName;
    }
}
