/*
 * Shows Bills as compact tiles in a RecyclerView, each with a name and a round thumbnail from
 * item_photo_bills. It implements Filterable to search by name or description. Two list fields are
 * kept: contactList is the full data and contactListFiltered is the shown subset. Both start as
 * the same list object. Counting, binding and click handling all use the filtered list, so a tap
 * hands the listener the item visible at that position.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.Bills;

public class BillsAdapter extends RecyclerView.Adapter<BillsAdapter.MyViewHolder>
implements Filterable {


    private Context context;
    private List<Bills> contactList;
    /**
     * The currently displayed entries. A published filter result replaces this list.
     */
    private List<Bills> contactListFiltered;
    private ContactsAdapterListener listener;

    public BillsAdapter(Context context, List<Bills> contacts, ContactsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.contactList = contacts;
        this.contactListFiltered = contacts;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_bills, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Only the name is shown here; the description is used only for matching in the filter.
        Bills contact = contactListFiltered.get(position);
        holder.name.setText(contact.Name);
        // Loading is wrapped so that an exception from Glide is logged instead of failing the
        // bind.
        try {
            Glide.with(context)
                    .load(contact.Photo)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.thumbnail);
        }catch (Exception e){
            Log.e("Tag", "Error:"+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return contactListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filtering happens on Filter's background thread. With an empty query the
                // original list object is reused, not copied. Matching lowercases both strings, so
                // the query "gas" finds a Description of "Monthly GAS".
                String charString = charSequence.toString();
                List<Bills> result;
                if (charString.isEmpty()) {
                    result = contactList;
                } else {
                    List<Bills> filteredList = new ArrayList<>();
                    for (Bills row : contactList) {

                        // here we are looking for name or description match
                        if (row.Name.toLowerCase().contains(charString.toLowerCase()) || row.Description.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Publishing swaps in the new list on the main thread and refreshes every row,
                // since old positions no longer apply.
                contactListFiltered = (ArrayList<Bills>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Callback for the tile the user tapped.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(Bills contact);
    }


    /**
     * thumbnail is cast to CircleImageView, so the layout's thumbnail view must be that type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CircleImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            thumbnail = (CircleImageView) view.findViewById(R.id.thumbnail);

            // Set once when the holder is created. The position is read at tap time, so after
            // recycling it reports the currently bound item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // send selected contact in callback
                    listener.onContactSelected(contactListFiltered.get(getAdapterPosition()));
                }
            });
        }
    }

}
