/*
 * Binds stored unsent tests to list rows showing a code, school name and timestamp, each with a
 * send button. A tap on the button is passed to the caller's OnUnsentRowButtonClicked with the
 * item and its position. The caller then starts the resend and later updates the row.
 */
package pitb.lnd.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pitb.lnd.R;
import pitb.lnd.objects.Unsent;
import pitb.lnd.util.Util;

public class UnsentAdapter extends ArrayAdapter<Unsent> {

    private OnUnsentRowButtonClicked onUnsentRowButtonClicked;
    private ArrayList<Unsent> data;
    private Context context;

    /**
     * Only the items are set here; the listener and context fields stay null.
     */
    public UnsentAdapter(Context context, Unsent[] objects) {
        super(context, 0, objects);
    }

    public UnsentAdapter(Context context, ArrayList<Unsent> objects, OnUnsentRowButtonClicked onUnsentRowButtonClicked) {
        super(context, 0, objects);
        this.onUnsentRowButtonClicked = onUnsentRowButtonClicked;
        this.data = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {

            // A recycled row is reused as-is; only a missing one is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rowview_unsent, parent, false);
            }

            final Unsent unsent = getItem(position);

            ImageView send = (ImageView) convertView.findViewById(R.id.btn_send);

            // Uses the context field from the three-argument constructor to set the pressed and
            // normal colors.
            Util.setSelector(context, send, R.color.colorHighlight, R.color.colorTransparent);

            // A new listener is attached on every bind, so a recycled row always points at its
            // current position.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time by position, not taken from the
                    // one captured when the row was bound.
                    onUnsentRowButtonClicked.OnUnsentRowClicked(getItem(position), position);
                }
            });

            ((TextView) convertView.findViewById(R.id.tv_code)).setText(unsent.emis);
            ((TextView) convertView.findViewById(R.id.tv_school)).setText(unsent.school_name);
            ((TextView) convertView.findViewById(R.id.tv_timestamp)).setText(unsent.timestamp);

        } catch (Exception e) {
            // An exception is only printed, so the returned row may be partly bound.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The position lets the caller match the later send result to this row.
     */
    public interface OnUnsentRowButtonClicked {
        void OnUnsentRowClicked(Unsent unsent, int position);
    }
}
