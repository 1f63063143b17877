/*
 * Shows schools as dropdown rows, numbers each row and shades visited schools gray. getView reuses
 * recycled rows through a view holder kept in the row's tag. Item ids are simply positions.
 */
package pitb.lnd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pitb.lnd.R;
import pitb.lnd.dto.parse.School;

public class SchoolAdapter extends BaseAdapter {

    /**
     * Kept by reference, as the constructor assigns it directly, so getCount and getView read the
     * caller's list as it stands.
     */
    private List<School> schools;
    private Context context;

    public SchoolAdapter(Context context, List<School> schools) {
        this.context = context;
        this.schools = schools;
    }

    public School getSchool(int i) {
        return schools.get(i);
    }

    @Override
    public Object getItem(int position) {
        return getSchool(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class SchoolViewHolder {
        public TextView nameText;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            SchoolViewHolder holder;

            // A row is inflated only when no recycled view is passed in. The holder is tagged on
            // it so later binds skip findViewById.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rowview_dropdown, null);
                holder = new SchoolViewHolder();

                holder.nameText = convertView.findViewById(R.id.tv_take_pic);
                convertView.setTag(holder);

            } else {
                holder = (SchoolViewHolder) convertView.getTag();
            }
            // Both branches set a color because a recycled row keeps the background of the school
            // it showed before.
            if (schools.get(position).getIsVisited() == 1) {
                convertView.setBackgroundColor(Color.GRAY);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            // Example: position 0, name "Model School" and code "123" give "1) Model School(123)".
            holder.nameText.setText((position + 1) + ") " + schools.get(position).getSchoolName() + "(" + schools.get(position).getEmisCode() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return schools.size();
    }


}
