package tormetra.apps.demoapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tormetra.apps.demoapp.R;

/**
 * One document photo slot of PhotosAdapter (item_photo): the photo, the empty-slot hint, the slot number
 * and the remove button.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View noPhotoLayout;
    public TextView photoNumber;
    public FloatingActionButton removePhoto;

    public MyViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        noPhotoLayout = itemView.findViewById(R.id.noPhotoLayout);
        photoNumber = itemView.findViewById(R.id.photoNumber);
        removePhoto = itemView.findViewById(R.id.removePhoto);
    }
}
