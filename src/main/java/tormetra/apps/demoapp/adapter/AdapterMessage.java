/*
 * Shows a conversation as RecyclerView rows. Each ModelMessage supplies the user's enquiry and its
 * time, plus an optional response and its time. Every row always shows the enquiry. The response
 * block is hidden only when both response fields hold the text "null", so absence is signalled by
 * that string rather than by a Java null.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.ModelMessage;

public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.MyViewHolder> {

    Context context;
    private List<ModelMessage> modelMessageList;

    public AdapterMessage(Context context, List<ModelMessage> modelMessageList) {
        this.context = context;
        this.modelMessageList = modelMessageList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        ModelMessage modelMessage = modelMessageList.get(position);
        String enquirytime = modelMessage.getEnquirytime();
        String mymessage = modelMessage.getMymessage();
        String responsetime = modelMessage.getResponsetime();
        String responsemessage = modelMessage.getResponsemessage();

        //my
        holder.datetxt.setText(enquirytime);
        holder.msgtxt.setText(mymessage);

        // The test is case-insensitive, so "NULL" and "null" both count. If response is "null" but
        // the time is a real timestamp, the block stays visible. The getters must not return a
        // Java null here, or equalsIgnoreCase would throw.
        if(responsemessage.equalsIgnoreCase("null") && responsetime.equalsIgnoreCase("null") ){

            //other
            holder.otherRelativeLayout.setVisibility(View.GONE);
            holder.datetxtother.setText(responsetime);
            holder.msgtxtother.setText(responsemessage);
        }else {
            //other
            holder.otherRelativeLayout.setVisibility(View.VISIBLE);
            holder.datetxtother.setText(responsetime);
            holder.msgtxtother.setText(responsemessage);
        }

    }

    @Override
    public int getItemCount() {
        return modelMessageList.size();
    }


    /**
     * Holds two groups of views: the user's own message and the other side's reply.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        //my
        RelativeLayout myRelativeLayout;
        public TextView datetxt, msgtxt;

        //other
        RelativeLayout otherRelativeLayout;
        public TextView datetxtother, msgtxtother;

        public MyViewHolder(View v) {
            super(v);

            //my
            myRelativeLayout = (RelativeLayout)v.findViewById(R.id.myRelativeLayout);
            datetxt = (TextView) v.findViewById(R.id.datetxt);
            msgtxt = (TextView) v.findViewById(R.id.msgtxt);

            //other
            otherRelativeLayout = (RelativeLayout)v.findViewById(R.id.otherRelativeLayout);
            datetxtother = (TextView) v.findViewById(R.id.datetxtother);
            msgtxtother = (TextView) v.findViewById(R.id.msgtxtother);

        }
    }
}
