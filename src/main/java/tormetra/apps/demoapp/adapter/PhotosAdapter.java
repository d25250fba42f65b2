/*
 * Shows a list of photo paths in a RecyclerView, one numbered card per entry, with Glide loading
 * each image. An empty string marks a placeholder slot, which shows the no-photo layout and hides
 * the remove button. setImage inserts new paths, and the remove button drops or blanks one entry
 * and then asks StorageController to delete it. map pairs each path with a second string that is
 * passed along on deletion.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.holder.MyViewHolder;
import tormetra.apps.demoapp.storage.StorageController;

public class PhotosAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private static final int PERM_CAMERA = 1002;
    boolean home;
    public List<String> photos = new ArrayList<>();
    private HashMap<String, String> map = new HashMap<>();
    private Context mcontext;


    public PhotosAdapter(Context mcontext) {
        this.mcontext = mcontext;
        // Starts with one empty placeholder so the list shows a slot before any photo is added.
        photos.add("");
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mcontext).inflate(R.layout.item_photo, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        String photo = photos.get(position);
        try {

            Glide.with(mcontext)
                    .load(photo)
                    .centerCrop()
                    .into(holder.imageView);

        } catch (Exception e) {
            Log.e("tag", "Error:" + e.getMessage());
        }

        if (photo.isEmpty()) {

            holder.noPhotoLayout.setVisibility(View.VISIBLE);
            holder.removePhoto.hide();

        } else {

            holder.noPhotoLayout.setVisibility(View.GONE);
            holder.removePhoto.show();
        }

        holder.photoNumber.setText(String.valueOf(position + 1));

        holder.removePhoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Reads the position at click time, because rows shift after removals and the
                // position captured at bind time may be stale.
                int position = holder.getAdapterPosition();
                Log.e("PhotosAdapter", "onClick: pic position is" + " " + position);

                String imagePath = photos.get(position);


                String imageUrl = map.get(imagePath);

                // With one entry left the slot is blanked instead of removed, so the placeholder
                // card remains. With more entries, the entry is removed and all rows rebind so
                // their numbers close up: removing the first of [a, b] leaves b numbered 1.
                if (photos.size() == 1) {

                    photos.set(position, "");
                    map.put(imagePath, "");
                    notifyItemChanged(position);

                } else if (photos.size() > 1) {

                    photos.remove(position);
                    map.remove(imagePath);
                    notifyDataSetChanged();
                }

                StorageController.deletePhoto(imagePath, imageUrl);
            }


        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    public void setImage(int position, String result) {

        // Inserts rather than replaces, so each later entry shifts up by one.
        photos.add(position, result);
        notifyDataSetChanged();
    }

    public void deleteAllItems() {

        for (String path : photos) {

            StorageController.deletePhoto(path, map.get(path));

        }
    }
}
