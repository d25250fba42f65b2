/*
 * Backs the intro ViewPager with one page per ScreenItem. instantiateItem inflates layout_screen,
 * fills its title, description and image from the item at that position, adds the view to the
 * container, and returns that view as the page's key. isViewFromObject matches by identity, and
 * destroyItem removes the same view, so each page's key and view are one object.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.model.ScreenItem;

public class IntroViewPagerAdapter extends PagerAdapter {

    Context mContext;
    List<ScreenItem> mListScreen;

    public IntroViewPagerAdapter(Context mContext, List<ScreenItem> mListScreen){
        this.mContext = mContext;
        this.mListScreen = mListScreen;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view takes its layout parameters only when addView
        // attaches it below.
        View layoutScreen = inflater.inflate(R.layout.layout_screen,null);

        ImageView imgSlide = layoutScreen.findViewById(R.id.intro_img) ;
        TextView title= layoutScreen.findViewById(R.id.intro_title) ;
        TextView description= layoutScreen.findViewById(R.id.intro_description) ;


        title.setText(mListScreen.get(position).getTitle());
        description.setText(mListScreen.get(position).getDescription());
        imgSlide.setImageResource(mListScreen.get(position).getScreenImg());

        collection.addView(layoutScreen);
        return layoutScreen;
    }

    @Override
    public int getCount() {
        return mListScreen.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The key returned by instantiateItem is the page view itself, so reference equality
        // identifies it.
        return view==o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
