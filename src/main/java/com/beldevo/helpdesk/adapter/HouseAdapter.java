/*
 * Fills House rows with a view holder. A newly inflated row keeps its five child views in its tag,
 * and a recycled row reuses them, so each call only sets the texts and starts the avatar load. The
 * image loader and display options come from MyBaseAdapter.
 */
package com.beldevo.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.helpdesk.bean.House;
import com.beldevo.im.R;

import java.util.List;

public class HouseAdapter extends MyBaseAdapter<House>
{

  public HouseAdapter(Context context, List<House> dataSet, int layoutRes, int defaultImg)
  {
    super(context, dataSet, layoutRes, defaultImg);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = layoutInflater.inflate(layoutRes, null);
      holder.head = (CircularImageView) convertView.findViewById(R.id.house_head);
      holder.name = (TextView) convertView.findViewById(R.id.house_name);
      holder.job = (TextView) convertView.findViewById(R.id.job);
      holder.seen = (TextView) convertView.findViewById(R.id.seen);
      holder.title = (TextView) convertView.findViewById(R.id.topictitle);
      convertView.setTag(holder);
    }
    else
    {
      // A recycled row must come from this adapter's layout, because its tag is cast straight to
      // this ViewHolder.
      holder = (ViewHolder) convertView.getTag();
    }

    House o = dataSet.get(position);
    holder.name.setText(o.getName());
    holder.job.setText(o.getJob());
    holder.title.setText(o.getTopictitle());
    // The count is joined with a fixed suffix, for example a seen value of 12 gives "12人见过".
    holder.seen.setText(o.getSeen()+"人见过");
    imageLoader.displayImage(o.getPhoto(), holder.head, options);
    return convertView;
  }

  private class ViewHolder
  {
    private CircularImageView head;
    private TextView name, job, title, seen;
  }
}
