package pitb.lnd.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class MessageUtils {

    /**
     * Gives the view a background of pressedColor while pressed and normalColor otherwise; both
     * are colour resource ids.
     */
    public static void setSelectorBackground(Context context, View view, int pressedColor, int normalColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context, pressedColor)));
        selector.addState(new int[]{}, new ColorDrawable(ContextCompat.getColor(context, normalColor)));
        view.setBackgroundDrawable(selector);
    }
}
