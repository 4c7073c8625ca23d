/*
 * Binds LabelHangjia items to rows inflated from layoutRes. Each row shows the name, job, topic
 * title, a seen count with a suffix, and a circular photo. The inflater, image loader and options
 * come from MyBaseAdapter, and expertid is not displayed.
 */
package com.beldevo.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.helpdesk.bean.LabelHangjia;
import com.beldevo.im.R;

import java.util.List;

/**
 * One LabelHangjia per row, views kept in the row's tag.
 */
public class LabelHangjiaAdapter extends MyBaseAdapter<LabelHangjia>
{

  public LabelHangjiaAdapter(Context context, List<LabelHangjia> dataSet, int layoutRes, int defaultImg)
  {
    super(context, dataSet, layoutRes, defaultImg);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // Views are found once per new row and kept in its tag. They use the label_ ids, so layoutRes
    // must contain all of them.
    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = layoutInflater.inflate(layoutRes, null);
      holder.head = (CircularImageView) convertView.findViewById(R.id.label_head);
      holder.name = (TextView) convertView.findViewById(R.id.label_name);
      holder.job = (TextView) convertView.findViewById(R.id.label_job);
      holder.seen = (TextView) convertView.findViewById(R.id.label_seen);
      holder.title = (TextView) convertView.findViewById(R.id.label_topictitle);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    LabelHangjia o = dataSet.get(position);
    holder.name.setText(o.getName());
    holder.job.setText(o.getJob());
    holder.title.setText(o.getTopictitle());
    // The count gets the "人见过" suffix, so 5 shows as "5人见过".
    holder.seen.setText(o.getSeen()+"人见过");
    // The photo is loaded into the circular head view with the inherited options.
    imageLoader.displayImage(o.getPhoto(), holder.head, options);
    return convertView;
  }

  private class ViewHolder
  {
    private CircularImageView head;
    private TextView name, job, title, seen;
  }
}
