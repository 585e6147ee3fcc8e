/*
 * ListView adapter that shows one text line per search result, the entry's name, using the
 * list_morework layout. uploadData replaces the list reference and redraws the list. getView
 * reuses recycled views through a ListItemView kept in the view's tag.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvevex.lcx.Model.SearchBeitieModel;
import com.alvevex.lcx.R;

import java.util.List;

public class SeachBeiTieAdapter extends BaseAdapter {
  private LayoutInflater listContainer;// 视图容器
  private List<SearchBeitieModel> listItems;
  private Context context;

  public SeachBeiTieAdapter(Context context, List<SearchBeitieModel> listItems) {
    this.context = context;
    this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
      this.listItems = listItems;
  }

  public void uploadData(List<SearchBeitieModel> list) {
    this.listItems = list;
    notifyDataSetChanged();
  }

  /**
   * Stored as the row view's tag, so findViewById runs only when a row is first inflated.
   */
  public final class ListItemView { //自定义控件集合
    public TextView title;
  }

  //  ListView 需要显示的数据数量
  @Override
  public int getCount() {
    return listItems.size();
  }

  // 获取指定的Item数据
  @Override
  public Object getItem(int position) {
    return listItems.get(position);
  }

  // 获取Item数据的ID
  @Override
  public long getItemId(int position) {
    // Every item reports the same ID, 0.
    return 0;
  }

  //  获取View
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Log.e("method", "getView");
    ListItemView listItemView = null;
    if (convertView == null) {
      // 获取list_morework布局文件的视图
      listItemView = new ListItemView();
      // Inflated without a parent, so the root's layout attributes have no parent to resolve
      // against.
      convertView = listContainer.inflate(R.layout.list_morework, null);
      listItemView.title = (TextView) convertView.findViewById(R.id.list_morework_txt);
      convertView.setTag(listItemView);
    } else {
      listItemView = (ListItemView) convertView.getTag();
    }

    // 设置列控件的文字或图片
    SearchBeitieModel bean = listItems.get(position);

    // A null entry leaves the recycled view showing whatever text it held before.
    if(bean!=null ){
      listItemView.title.setText(bean.name);
    }

    return convertView;
  }

}
