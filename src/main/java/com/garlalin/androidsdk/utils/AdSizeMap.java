/*
 * Maps seven fixed size names to Google Mobile Ads AdSize constants, filled once in a static
 * block. getAdSize returns null for any name not in the table.
 */
package com.garlalin.androidsdk.utils;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

public final class AdSizeMap {

    private static Map<String, AdSize> adSizes = new HashMap<String, AdSize>();

    static {
        adSizes.put("BANNER", AdSize.BANNER);
        adSizes.put("LARGE_BANNER", AdSize.LARGE_BANNER);
        adSizes.put("MEDIUM_RECTANGLE", AdSize.MEDIUM_RECTANGLE);
        adSizes.put("FULL_BANNER", AdSize.FULL_BANNER);
        adSizes.put("LEADERBOARD", AdSize.LEADERBOARD);
        adSizes.put("SMART_BANNER", AdSize.SMART_BANNER);
        adSizes.put("WIDE_SKYSCRAPER", AdSize.WIDE_SKYSCRAPER);
    }

    public static AdSize getAdSize(String name) {
        // The lookup is exact and case-sensitive: "BANNER" gives AdSize.BANNER, while "banner" or
        // a null name gives null.
        return adSizes.get(name);
    }
}
