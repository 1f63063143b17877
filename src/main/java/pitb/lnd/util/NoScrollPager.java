/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch handlers
 * return false, so swipes neither start nor get intercepted. Page changes made in code still go
 * through ViewPager.
 */
package pitb.lnd.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollPager extends ViewPager {

    private boolean pagingEnabled;

    public NoScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Paging stays enabled until setPagingEnabled(false) is called.
        this.pagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled)
            return super.onTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    public void setPagingEnabled(boolean set) {
        this.pagingEnabled = set;
    }
}
