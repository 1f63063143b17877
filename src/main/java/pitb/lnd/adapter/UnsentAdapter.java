/*
 * Lists unsent records with their tag, EMIS tag and date-time. Each row has a send button that
 * passes the record, its position and the clicked view to the OnSendClickListener given at
 * construction. The records sit in the ArrayAdapter's own list, which getItem reads.
 */
package pitb.lnd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pitb.lnd.R;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.util.MessageUtils;

public class UnsentAdapter extends ArrayAdapter<Unsent> {

    private ArrayList<Unsent> items;
    private Context context;
    private OnSendClickListener listener;

    public UnsentAdapter(Context context, ArrayList<Unsent> resultsArray, OnSendClickListener listener) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default.
        super(context, 0, resultsArray);
        this.listener = listener;
        this.context = context;
        this.items = resultsArray;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            if (convertView == null) {
                // Inflating with the parent and attachToRoot false applies the parent's layout
                // params without adding the row yet.
                convertView = inflater.inflate(R.layout.rowview_unsent, parent, false);
            }
            final Unsent item = getItem(position);

            final ImageView btn_send = convertView.findViewById(R.id.btn_send);
            MessageUtils.setSelectorBackground(context, btn_send, R.color.colorHighlight, R.color.colorTransparent);
            // The click handler is replaced on every bind, so a recycled row reports the position
            // it was last bound to. The item is looked up again when the click happens.
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSend(getItem(position), position, v);
                }
            });

            TextView schoolName = convertView.findViewById(R.id.tv_school);
            TextView code = convertView.findViewById(R.id.tv_code);
            TextView timeStamp = convertView.findViewById(R.id.tv_timestamp);
            schoolName.setText(item.getTag());
            code.setText(item.getTagEMIS());
            timeStamp.setText(item.getDateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Implemented by the hosting screen to act on a send request for one row.
     */
    public interface OnSendClickListener {
        public void onSend(Unsent unsent, int position, View view);
    }
}
