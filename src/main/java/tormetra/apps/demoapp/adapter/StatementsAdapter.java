/*
 * Lists Share records in a RecyclerView and binds contribution, month and total shares into
 * item_share rows. The adapter keeps the caller's list itself and appends to it through addItem
 * and addItems. Each sends a matching insert notification, so only the new rows are bound.
 */
package tormetra.apps.demoapp.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.Share;

public class StatementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;

    private boolean isLoaderVisible = false;
    private List<Share> items;

    public StatementsAdapter(List<Share> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry fails instanceof and falls to the default type 0, the same value as
        // VIEW_TYPE_LOADING. onCreateViewHolder still inflates item_share for every type.
        return items.get(position) instanceof Share ? VIEW_TYPE_NORMAL : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
        return new SharesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SharesViewHolder) {

            Share item = items.get(position);

            // An exception from any field, such as a null item, is logged, and the row keeps
            // whatever text it showed before.
            try {

                if (item.monthlycontribution != null) {

                    ((SharesViewHolder) holder).contributionTv.setText(item.monthlycontribution);

                }
                // Keeps at most the first 10 characters of month: a 14-character value shows its
                // first 10, and a 6-character one shows whole.
                if (item.month != null) {
                    ((SharesViewHolder) holder).dateTv.setText(item.month.substring(0, Math.min(10, item.month.length())));
                }

                ((SharesViewHolder) holder).depositTv.setText(String.valueOf(item.totalshares));

            } catch (Exception e) {
                Log.e("tag", "tag" + e.getMessage());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void addItem(Share statement) {
        items.add(statement);
        notifyItemInserted(items.size() - 1);
    }


    Share getItem(int position) {
        return items.get(position);
    }


    public class SharesViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTv, contributionTv, depositTv;

        public SharesViewHolder(View itemView) {
            super(itemView);

            dateTv = itemView.findViewById(R.id.tv_date);
            contributionTv = itemView.findViewById(R.id.tv_contribution);
            depositTv = itemView.findViewById(R.id.tv_deposit);
        }
    }

    public void addItems(List<Share> items) {
        // Records the old size so the notified range covers only the new entries: 5 items plus 3
        // added notifies insertion at 5 for 3.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, this.items.size() - start);
    }


}
