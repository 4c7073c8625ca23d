/*
 * Binds Huodong items to rows inflated from layoutRes. Each row gets its title text, and its
 * picture address is loaded through the image loader inherited from MyBaseAdapter. The url field
 * is not used here.
 */
package com.beldevo.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.helpdesk.bean.Huodong;
import com.beldevo.im.R;

import java.util.List;

/**
 * One Huodong per row: its picture and title.
 */
public class HuodongAdapter extends MyBaseAdapter<Huodong>
{

  public HuodongAdapter(Context context, List<Huodong> dataSet, int layoutRes, int defaultImg)
  {
    super(context, dataSet, layoutRes, defaultImg);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // Only new rows are inflated and searched for views; recycled rows get their holder back from
    // the tag.
    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = layoutInflater.inflate(layoutRes, null);
      holder.picture = (ImageView) convertView.findViewById(R.id.huodong_picture);
      holder.title = (TextView) convertView.findViewById(R.id.huodong_title);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Huodong o = dataSet.get(position);
    holder.title.setText(o.getTitle());
    // The picture is loaded with the options field inherited from MyBaseAdapter.
    imageLoader.displayImage(o.getPicture(), holder.picture, options);
    return convertView;
  }

  private class ViewHolder
  {
    private ImageView picture;
    private TextView title;
  }
}
