/*
 * Lists Bills in a RecyclerView, showing each item's name, description and a circle-cropped photo
 * loaded through Glide. It implements Filterable so a search text can narrow the list. contactList
 * holds the full data, and contactListFiltered is what is currently displayed. Both start as the
 * same list object. Binding, item count and click lookups all read the filtered list, so positions
 * always refer to what is on screen. A tap passes that Bills item to the ContactsAdapterListener.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.Bills;

public class AllBillsAdapter extends RecyclerView.Adapter<AllBillsAdapter.MyViewHolder>
        implements Filterable{

    private Context context;
    private List<Bills> contactList;
    /**
     * The visible subset. It is replaced when a filter is published and starts equal to
     * contactList.
     */
    private List<Bills> contactListFiltered;
    private ContactsAdapterListener listener;

    public AllBillsAdapter(Context context, List<Bills> contacts, ContactsAdapterListener listener){
        this.context = context;
        this.listener = listener;
        this.contactList = contacts;
        this.contactListFiltered = contacts;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bills, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Bills contact = contactListFiltered.get(position);
        holder.name.setText(contact.Name);
        holder.phone.setText(contact.Description);

        // Any exception thrown while starting the Glide load is caught and logged, so one bad
        // photo does not abort binding the row.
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
                // Filter runs this method on a worker thread and publishResults on the main
                // thread. An empty query hands back the full list object itself. Otherwise both
                // sides are lowercased, so the query "wat" matches a Name of "Water bill".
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
                // Replaces the whole visible list and redraws every row, because the old and new
                // positions are not related.
                contactListFiltered = (ArrayList<Bills>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives the item the user tapped, taken from the filtered list.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(Bills contact);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, phone;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            phone = (TextView) view.findViewById(R.id.phone);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            // The listener is attached once per holder. It reads getAdapterPosition when the tap
            // happens, so a recycled holder reports the item it currently shows.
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
