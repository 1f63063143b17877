/*
 * Lists students as rows labelled with the localized student string and a one-based number, with a
 * tick for students whose data is filled. Rows are recycled through a view holder kept in each
 * row's tag, and item ids equal positions.
 */
package pitb.lnd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pitb.lnd.R;
import pitb.lnd.dto.parse.Student;

public class StudentAdapter extends BaseAdapter {

    private final int viewType = 1;
    private List<Student> students;
    private Context context;

    public StudentAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
    }

    public Student getStudent(int i) {
        return students.get(i);
    }

    @Override
    public Object getItem(int position) {
        return getStudent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the two row widgets so a rebound row skips findViewById.
     */
    public static class StudentViewHolder {
        public ImageView tickImage;
        public TextView nameText;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            StudentViewHolder holder;

            // Inflation and widget lookup happen only for new rows. Recycled rows reuse the tagged
            // holder.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rowview_student, null);
                holder = new StudentViewHolder();

                holder.nameText = convertView.findViewById(R.id.tv_name);
                holder.tickImage = convertView.findViewById(R.id.iv_tick);

                convertView.setTag(holder);
            } else {
                holder = (StudentViewHolder) convertView.getTag();
            }
            // The label uses no student data. Position 2 shows the student string followed by "
            // 3".
            holder.nameText.setText(context.getResources().getString(R.string.student) + " " + (position + 1));

            // INVISIBLE, unlike GONE, keeps the tick's space, so names stay aligned. Both branches
            // are set because a recycled row keeps its previous visibility.
            if (students.get(position).isFilled()) {
                holder.tickImage.setVisibility(View.VISIBLE);
            } else {
                holder.tickImage.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return students.size();
    }

}
