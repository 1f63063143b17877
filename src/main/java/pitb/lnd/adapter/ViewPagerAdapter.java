package pitb.lnd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    // View array list to hold ViewPager items
    private ArrayList<View> views = new ArrayList<View>();

    // Position of the given page, or POSITION_NONE when it is no longer held
    @Override
    public int getItemPosition(Object object) {

        // indexOf uses equals, so a page no longer in the list gives -1.
        int index = views.indexOf(object);

        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is both added to the container and returned as the page object, which the
        // identity check in isViewFromObject relies on. position must be 0..size-1 or get throws.
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the view at the specified position from the ViewPager
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    public ViewPagerAdapter() {

    }

    // Adds a view to the ViewPager
    public int addView(View v, int position) {
        // Valid positions are 0..size; later views shift up by one, and the position is returned
        // unchanged.
        views.add(position, v);
        return position;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

}
