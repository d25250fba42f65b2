/*
 * Feeds a grid of labelled icons to a GridView-style widget from two parallel arrays: web for the
 * texts and Imageid for the drawable resources. Cells are reused through convertView. Each
 * position gets a fixed circle background, and some positions are disabled when the adapter is
 * built with the Home screen as its context. The adapter provides no item objects or ids, so
 * callers must work with positions.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ui.Home;

@SuppressWarnings("all")
public class CustomGrid extends BaseAdapter {
	private Context mContext;
    private final String[] web;
    private final int[] Imageid;
    private int padding;
    private boolean home;

    public CustomGrid(Context c,String[] web,int[] Imageid ) {
        mContext = c;
        this.Imageid = Imageid;
        this.web = web;
        this.padding =  c.getResources().getDimensionPixelSize(R.dimen.size_8);
        // The home flag is decided once, by the type of the context passed in, and it controls
        // which cells get disabled.
        if(mContext instanceof Home)home=true;
    }

    @Override
    public int getCount() {
        // The count comes from the labels only. Imageid must have at least as many entries, or
        // getView throws when it reaches a position with no image.
        return web.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item objects.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid_view = convertView;
        TextView txt_view;
        ImageView img_view;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new cell only when no recycled one is offered. Passing parent with
        // attachToRoot false lets the layout parameters apply without adding the view to the
        // parent.
        if (convertView == null) {

            grid_view = inflater.inflate(R.layout.row_grid_2, parent, false);

        } else {
            grid_view = convertView;
        }

        txt_view = (TextView) grid_view.findViewById(R.id.item_text);

        FrameLayout fl_view = (FrameLayout) grid_view.findViewById(R.id.fl_image);

        img_view = (ImageView) grid_view.findViewById(R.id.item_image);
        // Without this reset, a cell disabled at position 2 on Home could be reused for position 1
        // and stay unclickable.
        grid_view.setEnabled(true);
        fl_view.setBackgroundResource(R.drawable.circle_blue);

        // A reused cell starts enabled, on the layout's default circle_blue. Each position gets its own
        // circle colour; positions 0, 8 and above keep the default. On Home, positions 2, 3, 4, 5, 7 and 9
        // are disabled.
        switch (position) {
            case 0:
                break;
            case 1:
                fl_view.setBackgroundResource(R.drawable.circle_red);
                break;
            case 2:
                if(home)grid_view.setEnabled(false);
                fl_view.setBackgroundResource(R.drawable.circle_blue);
                break;
            case 3:
                if(home)grid_view.setEnabled(false);
                fl_view.setBackgroundResource(R.drawable.circle_pink);
                break;
            case 4:

                if(home)grid_view.setEnabled(false);
                fl_view.setBackgroundResource(R.drawable.circle_purple);

                break;
            case 5:
                if(home)grid_view.setEnabled(false);
                fl_view.setBackgroundResource(R.drawable.circle_orange);
                break;

            case 6:
                fl_view.setBackgroundResource(R.drawable.circle_yellow);
                break;

            case 7:
                if(home)grid_view.setEnabled(false);
                fl_view.setBackgroundResource(R.drawable.circle_lime);
                break;

            case 9:
                if(home)grid_view.setEnabled(false);
                fl_view.setBackgroundResource(R.drawable.circle_brown);
                break;


        }


        // Label and image come from the same index in the two arrays.
        txt_view.setText(web[position]);
        img_view.setImageResource(Imageid[position]);
        return grid_view;
    }

}
