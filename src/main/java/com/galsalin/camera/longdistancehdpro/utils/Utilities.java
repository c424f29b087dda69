/*
 * Holds static helpers that format latitude and longitude as degrees, minutes and seconds with a
 * hemisphere letter, and that convert between dp, sp and pixels.
 */
package com.galsalin.camera.longdistancehdpro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class Utilities {

    public static String convertLatitudeToDMS(double coord) {
        if (coord == 0) {
            // Exactly zero returns a fixed string with no hemisphere letter.
            return "00°00'00''";
        } else {
            String format = null;
            double d, m;
            int sign;
            // A negative value is flipped to positive, and its sign only picks the letter: S for
            // latitude, W for longitude.
            sign = (coord > 0) ? 1 : ((coord == 0) ? 0 : -1);
            if (sign < 0) {
                coord *= -1;
            }
            // Each part is truncated, not rounded. For example, 12.5 gives 12°30'0" N and -33.25
            // gives 33°15'0" S.
            d = (int) coord;
            m = Math.abs(coord - d) * 60;
            double s = Math.abs(m - (int) m) * 60;

            format = sign < 0 ? "%d°%d'%d\" S" : "%d°%d'%d\" N";
            return String.format(format, (int) d, (int) m, (int) s);
        }
    }

    public static String convertLongitudeToDMS(double coord) {
        if (coord == 0) {
            return "00°00'00''";
        } else {
            String format = null;
            double d, m;
            int sign;
            sign = (coord > 0) ? 1 : ((coord == 0) ? 0 : -1);
            if (sign < 0) {
                coord *= -1;
            }
            d = (int) coord;
            m = Math.abs(coord - d) * 60;
            double s = Math.abs(m - (int) m) * 60;

            format = sign < 0 ? "%d°%d'%d\" W" : "%d°%d'%d\" E";
            return String.format(format, (int) d, (int) m, (int) s);
        }
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and truncates; at density 2.75, 10 dp gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int spToPx(Context context, float sp) {
        // Converts using the context's display metrics, which include the user's font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
