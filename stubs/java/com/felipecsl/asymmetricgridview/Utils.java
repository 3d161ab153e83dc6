// Stand-in for AsymmetricGridView's com.felipecsl.asymmetricgridview.Utils (the served 2.0.1 has
// another API).
package com.felipecsl.asymmetricgridview;

import android.content.Context;

public final class Utils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
