/*
 * Text view that swaps its typeface for one of four bundled font files, chosen from the textStyle
 * value in its layout attributes. Fonts load through FontCache, so views using the same file share
 * one loaded Typeface.
 */
package com.rentedor.pi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextView extends AppCompatTextView {


    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(context, attrs);
    }

    private void initTypeface(Context context, AttributeSet attrs)
    {
        final String androidschema = "http://schemas.android.com/apk/res/android";
        // textStyle is read as a flag integer in the Android namespace and defaults to NORMAL when
        // absent. A combined "bold|italic" value equals BOLD_ITALIC (3).
        int style = attrs.getAttributeIntValue(androidschema, "textStyle", Typeface.NORMAL);
        setTypeface(fontForStyle(context, style));
    }

    private Typeface fontForStyle(Context context, int style)
    {
        switch (style) {
            case Typeface.BOLD:
                return FontCache.loadFont("SourceSansPro-Bold.ttf", context);
            case Typeface.ITALIC:
                return FontCache.loadFont("SourceSansPro-Italic.ttf", context);
            case Typeface.BOLD_ITALIC:
                return FontCache.loadFont("SourceSansPro-BoldItalic.ttf", context);
            case Typeface.NORMAL:
            // Any value not matched above falls back to the regular face.
            default:
                return FontCache.loadFont("SourceSansPro-Regular.ttf", context);
        }
    }
}
