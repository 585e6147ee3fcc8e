package com.alvevex.lcx.Public;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevex.lcx.PhotoView.PhotoView;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看: the server images of the given file ids, full screen, one zoomable page each. A tap closes it.
 */
public class PicChakanActivity extends AppCompatActivity {

    public static void startImagePagerActivity(Context context, List<String> fids, int position) {
        Intent intent = new Intent(context, PicChakanActivity.class);
        // The list is copied because putStringArrayListExtra takes only an ArrayList; fids must
        // not be null.
        intent.putStringArrayListExtra("fids", new ArrayList<>(fids));
        intent.putExtra("position", position);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_chakan);
        // null when the activity is started without the "fids" extra; getCount would then throw.
        final List<String> fids = getIntent().getStringArrayListExtra("fids");
        final TextView index = (TextView) findViewById(R.id.pic_chakan_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pic_chakan_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return fids.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the view itself, because instantiateItem returns the PhotoView.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                // Each page is built only when the pager asks for it, and Picasso loads that
                // page's image asynchronously into it.
                Picasso.with(container.getContext())
                        .load(PublicData.getServerUrl() + "/api/file/get?thum=0&fid=" + fids.get(position))
                        .into(photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the image closes the viewer.
                        finish();
                    }
                });
                // The PagerAdapter contract requires the view to be added to the container before
                // it is returned.
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the pager drop pages far from the one shown.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so page 0 of 5 is shown as "1/5".
                index.setText((position + 1) + "/" + fids.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // Set directly because setCurrentItem(0) on a new pager fires no onPageSelected, which
        // would leave the label empty.
        index.setText((position + 1) + "/" + fids.size());
    }
}
