/*
 * Shows a list of Borrow entries in a RecyclerView, one schedule_list_row per entry with date,
 * principal, commission and amount. The adapter keeps the caller's list object itself, not a copy.
 * addItem and addItems append to that list and then send range notifications, so only the new rows
 * are bound and animated.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.Borrow;

public class AdapterBorrow extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;
    private List<Borrow> items;

    public AdapterBorrow(Context context, List<Borrow> items){
        this.items = items;
        this.context =context;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the list is typed as Borrow, every non-null element returns type 1. A null
        // element falls back to the default type, 0. onCreateViewHolder ignores the type and
        // always inflates the same row.
        if (items.get(position) instanceof Borrow)
            return 1;
        else
            return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_row,parent, false);
        viewHolder = new CommissionsHolder(v);
        return viewHolder;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Always true, because onCreateViewHolder creates only CommissionsHolder instances.
        if (holder instanceof CommissionsHolder ){
            Borrow cs = items.get(position);
            CommissionsHolder CH = (CommissionsHolder) holder;
            CH.Date.setText(cs.Date);
            CH.Principal.setText(cs.Principal);
            CH.Commission.setText(cs.Commission);
            CH.Amount.setText(cs.Amount);

        }

    }



    @Override
    public int getItemCount() {
        return items.size();
    }



    public void addItem(Borrow p){
        items.add(p);
        notifyItemInserted(items.size() - 1);
    }
    public void addItems(List<Borrow> p){
        items.addAll(p);
        // The first new position is computed after the list has grown. For example, with 3 items,
        // adding 2 gives size 5, so the range starts at 5 - 2 = 3 and covers 2 rows.
        notifyItemRangeInserted(items.size() - p.size(), p.size());
    }

    /**
     * Caches the row's views once, so binding does not repeat the findViewById lookups.
     */
    public class CommissionsHolder extends RecyclerView.ViewHolder {
        public TextView Date, Principal, Commission, Amount;
        LinearLayout homeLinearLayout;
        View view;

        public CommissionsHolder(View itemView) {
            super(itemView);
            Date = itemView.findViewById(R.id.Date);
            Principal = itemView.findViewById(R.id.Principal);
            Commission = itemView.findViewById(R.id.Commission);
            Amount = itemView.findViewById(R.id.Amount);
            homeLinearLayout = itemView.findViewById(R.id.home);
            view = itemView;
        }
    }
}
