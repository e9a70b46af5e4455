/*
 * Only the typeface changes: setFontNorm applies Typeface.DEFAULT and the three bold variants all
 * apply Typeface.DEFAULT_BOLD, so they look the same; the Context argument is never read.
 */
package comet.buster.com.other;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the platform regular or bold typeface to a text view.
 */
public class FontConfig {

    public static void setFontNorm(Context context, TextView tv) {
        tv.setTypeface(Typeface.DEFAULT);
    }

    public static void setFontBold(Context context, TextView tv) {
        tv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void setFontBoldX(Context context, TextView tv) {
        tv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void setFontBoldXX(Context context, TextView tv) {
        tv.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
