/*
 * Keeps one Typeface per asset path in a static map shared by every caller, loading it from the
 * app's assets on first request.
 */
package com.rentedor.pi.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class FontCache {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadFont(String filePath, Context context) {
        Typeface typeface = typefaceCache.get(filePath);
        if(typeface == null)
        {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), filePath);
            }
            catch (Exception ex)
            {
                // A failed load returns null and is not cached, so the next call for that path
                // tries the asset again.
                return null;
            }

            typefaceCache.put(filePath, typeface);
        }
        return typeface;
    }
}
