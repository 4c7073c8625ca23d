/*
 * Fills Order rows with the same view-holder pattern as the other adapters: it caches the avatar,
 * name, job and state views, then sets them from the order at that position. The state number
 * picks one of four flag images, and the avatar loads through the inherited image loader and
 * options.
 */
package com.beldevo.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.helpdesk.bean.Order;
import com.beldevo.im.R;

import java.util.List;

public class OrderAdapter extends MyBaseAdapter<Order>
{

  public OrderAdapter(Context context, List<Order> dataSet, int layoutRes, int defaultImg)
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
      holder.head = (CircularImageView) convertView.findViewById(R.id.order_head);
      holder.name = (TextView) convertView.findViewById(R.id.order_name);
      holder.job = (TextView) convertView.findViewById(R.id.order_job);
      // The state view is a plain ImageView whose drawable is swapped per row, unlike the circular
      // avatar.
      holder.state = (ImageView) convertView.findViewById(R.id.order_state);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Order o = dataSet.get(position);
    holder.name.setText(o.getName());
    holder.job.setText(o.getJob());
    // States 0, 1, 2 and 3 map to flag_p, flag_b, flag_y and flag_g. Any other value sets no
    // image, so a recycled row keeps the flag it last showed.
    switch (o.getState())
    {
      case 0:
        holder.state.setImageResource(R.drawable.flag_p);
        break;
      case 1:
        holder.state.setImageResource(R.drawable.flag_b);
        break;
      case 2:
        holder.state.setImageResource(R.drawable.flag_y);
        break;
      case 3:
        holder.state.setImageResource(R.drawable.flag_g);
        break;
    }
    // Loading goes through the shared options, so a null or empty photo URL shows the placeholder
    // chosen in the base constructor.
    imageLoader.displayImage(o.getPhoto(), holder.head, options);
    return convertView;
  }

  private class ViewHolder
  {
    private CircularImageView head;
    private TextView name, job;
    private ImageView state;
  }
}
