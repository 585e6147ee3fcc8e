/*
 * Builds a sectioned list in which each DatBean is one section. The section's header shows two
 * info fields, its items show thumbnails of the entries in its list, and each section ends with an
 * empty footer. SectionedRecyclerViewAdapter calls the count, create and bind hooks, and this
 * class maps each section and position to its data. Item clicks come back to this adapter, which
 * passes the {section, position} pair stored as the cell's tag to the registered listener. setData
 * replaces the data and redraws everything.
 */
package com.alvevex.lcx.adapter.jizi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevex.lcx.Model.JIZIModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxUtils;
import com.squareup.picasso.Picasso;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 继承SectionedRecyclerViewAdapter，传入自定义的Header、Item、Footer的ViewHolder
 */
public class JiZiAdapter extends SectionedRecyclerViewAdapter<JZHeaderViewHolder, JZItemViewHolder, JZFooterViewHolder> implements View.OnClickListener {


    /**
     * Starts empty, so the section count is zero until setData is called.
     */
    private List<JIZIModel.DatBean> listItems = new ArrayList<>();
    private Context context;
    private LayoutInflater listContainer;

    private JiZiAdapter.MyItemClickListener mListener;//定义接口

    //定义我们的接口
    public interface MyItemClickListener {
        public void onItemClick(View view, int[] clcikxy);
    }

    @Override
    public void onClick(View v) {
        // Only item cells have this adapter as their click listener, so the tag is the int array
        // set in onBindItemViewHolder.
        if (mListener != null) {
            //注意这里使用getTag方法获取position
            mListener.onItemClick(v, (int[]) v.getTag());
            //待会在数据绑定中进行setTag
        }
    }


    public JiZiAdapter(Context context) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
    }


    /**
     * Must not be null, because getSectionCount reads its size.
     */
    public void setData(List<JIZIModel.DatBean> allTagList) {
        listItems = allTagList;
        notifyDataSetChanged();
    }

    /**
     * An index at or past the end gives null instead of throwing. For example, row 3 with 3
     * sections returns null.
     */
    public JIZIModel.DatBean getData(int row) {
        return row < listItems.size() ? listItems.get(row) : null;
    }

    @Override
    protected int getSectionCount() {
        return listItems.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        JIZIModel.DatBean newPhotoModel = listItems.get(section);

        List<JIZIModel.DatBean.ListBean> allTagmodelList = newPhotoModel.list;

        // Each section's inner list must not be null, because its size is the number of item cells
        // in that section.
        int count = allTagmodelList.size();
        return count;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Every section gets a footer. Its text is cleared on bind, so it acts as a blank spacer
        // between sections.
        return true;
    }

    @Override
    protected JZHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new JZHeaderViewHolder(listContainer.inflate(R.layout.adapter_jz_head, parent, false));
    }

    @Override
    protected JZFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return new JZFooterViewHolder(listContainer.inflate(R.layout.adapter_jz_head, parent, false));
    }

    @Override
    protected JZItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = listContainer.inflate(R.layout.adapter_jzitem, null);
        JZItemViewHolder holder = new JZItemViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(JZHeaderViewHolder holder, int section) {
        JIZIModel.DatBean datBean = listItems.get(section);
        // For example, au_name "A" and name "B" produce "A\tB".
        String title = datBean.info.au_name + "\t" + datBean.info.name;
        holder.title.setText(title);
    }

    @Override
    protected void onBindSectionFooterViewHolder(JZFooterViewHolder holder, int section) {
        holder.title.setText("");
    }


    @Override
    protected void onBindItemViewHolder(JZItemViewHolder holder, int section, int position) {
        JIZIModel.DatBean photoModel = listItems.get(section);
        JIZIModel.DatBean.ListBean imgMolde = photoModel.list.get(position);

        /*服务器URL*/
        String Serurl = PublicData.getServerUrl();
        int phoneWidth = LcxUtils.getData().getPhoneWidth();
        // Four cells per row minus a 10 px margin, using integer division. For a 1080 px wide
        // screen this gives 1080/4 - 10 = 260 px squares.
        int width = phoneWidth / 4 - 10;
        // A white placeholder is shown while the image loads, and the l_click drawable is shown if
        // the load fails.
        Picasso.with(context).load(Serurl + "/api/file/get?thum=1&fid=" + imgMolde.fid)
                .placeholder(R.color.white)
                .error(R.drawable.l_click)
                .resize(width, width)
                .centerCrop()
                .into(holder.imageView);
        // The section and position are stored together as the tag, and onClick passes them back
        // unchanged.
        holder.itemView.setTag(new int[]{section, position});

    }


    /**
     * 对接口进行声明
     */
    public void setOnItemClickListener(JiZiAdapter.MyItemClickListener listener) {
        this.mListener = listener;
    }
}
