/*
 * Feeds LoanType entries from the public periods list into a drop-down list view and prints each
 * entry's message text. getView builds the closed selection from the period_menu layout, and
 * getDropDownView builds each open-list row from period_row. Both recycle convertView by keeping a
 * label holder in its tag, and both fill that label through showData.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.LoanType;

public class RepayPeriodAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    public ArrayList<LoanType> periods = new ArrayList<>();

    public RepayPeriodAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemRowHolder holder;
        // A row is inflated and its holder stored as the tag only when no view is recycled. A
        // recycled view reuses the holder from its tag, which avoids repeating findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.period_menu, parent, false);
            holder = new ItemRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemRowHolder) convertView.getTag();
        }

        showData(holder.label, position);

        return convertView;
    }

    @Override
    public LoanType getItem(int position) {
        return periods.get(position);
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an entry's id changes when periods is reordered.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        ItemRow holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.period_row, parent, false);
            holder = new ItemRow(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ItemRow) convertView.getTag();
        }

        showData(holder.label, position);
        return convertView;
    }

    private void showData(TextView title, int position) {

        title.setText(periods.get(position).message);
    }


    private class ItemRow {
        TextView label;

        ItemRow(View row) {
            label = (TextView) row.findViewById(R.id.txtDropDownLabel);
        }
    }

    private class ItemRowHolder {

        TextView label;

        ItemRowHolder(View row) {
            this.label = (TextView) row.findViewById(R.id.txtDropDownLabel);
        }
    }
}
