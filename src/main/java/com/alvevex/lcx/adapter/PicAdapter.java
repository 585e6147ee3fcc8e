/*
 * Pages through a list of atlas pictures, one TouchImageView page per entry. instantiateItem
 * inflates each position once and keeps both the page view and its image view in maps keyed by
 * position; destroyItem only detaches the view, so the maps keep every page built so far. getIMg
 * hands out the cached image view for a position, and resetView puts a placeholder drawable into
 * every cached image outside the current page and its two neighbours. A tap on any image is passed
 * to the TouchImgViewCallBack.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevex.lcx.CallBacks.TouchImgViewCallBack;
import com.alvevex.lcx.Model.DetailModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.TouchImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicAdapter extends PagerAdapter {
    private LayoutInflater listContainer;
    private List<DetailModel.DatBean.AtlasListBean> listItems;
    private Context context;
    /**
     * Nothing here removes entries, so a page's views live as long as the adapter, and stay keyed
     * by position even after uploadData swaps the list.
     */
    private Map<Integer,View> views=new HashMap<>();
    private Map<Integer,TouchImageView> imgViews=new HashMap<>();
    private String Serurl= PublicData.getServerUrl();
    private TouchImgViewCallBack callBack;

    public PicAdapter(Context context, List<DetailModel.DatBean.AtlasListBean> listItems,
                      TouchImgViewCallBack callBack) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.callBack=callBack;
    }

    public void uploadData(List<DetailModel.DatBean.AtlasListBean> listItems) {
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    /**
     * While no image view has been built, it sleeps 100 ms and calls itself again, so the calling
     * thread waits until instantiateItem has cached at least one page. After that it returns the
     * cached view, or null for a position not built yet.
     */
    public TouchImageView getIMg(int position)
    {
        if(imgViews.size()<=0)
        {
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getIMg(position);
        }
        else
        {
            if(!imgViews.containsKey(position)&&imgViews.size()>0)
                return null;
            else
                return imgViews.get(position);
        }
    }

    /**
     * Example: with pos 4, cached images at 3, 4 and 5 keep their pictures and all others get
     * lm_phone_zw. Context.getDrawable(int) exists only from API 21, so on older devices nothing
     * is replaced.
     */
    public void resetView(int pos)
    {
        Iterator<Map.Entry<Integer, TouchImageView>> iter = imgViews.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Integer keyint = Integer.valueOf(entry.getKey().toString());
            Object val = entry.getValue();
            if (keyint != pos && keyint != (pos - 1) && keyint != (pos + 1))
            {
                final TouchImageView img = (TouchImageView) val;
                if (img == null)
                    continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    img.setImageDrawable(context.getDrawable(R.drawable.lm_phone_zw));

                }
            }
        }

    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only detaches the view; it stays in views so that instantiateItem can add it back later.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        System.out.println("pos:"+position);
        View view = null;
        // A position is inflated the first time it is seen. Later calls reuse the cached view and
        // add it back to the container if destroyItem removed it.
        if(views.containsKey(position))
        {
            view=views.get(position);
            if(view.getParent()==null)
                container.addView(view);
        }
        if (view == null)
        {
            view = listContainer.inflate(R.layout.view_showpic, null);
            final TouchImageView img = (TouchImageView) view.findViewById(R.id.pic);

            // The click is forwarded only when a callback was given; with a null callBack, taps
            // are ignored.
            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(callBack!=null)
                        callBack.touchImgViewClick();
                }
            });
            imgViews.put(position,img);

            container.addView(view);
            views.put(position,view);
        }
        return view;
    }
}
