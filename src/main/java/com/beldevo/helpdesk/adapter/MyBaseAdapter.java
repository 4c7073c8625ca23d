/*
 * Generic base for list adapters over a List, holding the context, inflater, row layout id and
 * Universal Image Loader settings that subclasses use in getView. Count, item and id come straight
 * from the list. The list is held by reference, so changes the owner makes to it show after
 * notifyDataSetChanged. getView here returns null, and subclasses override it.
 */
package com.beldevo.helpdesk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldevo.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyBaseAdapter<T> extends BaseAdapter
{
  protected Context context;
  protected List<T> dataSet;
  protected ImageLoader imageLoader;
  protected DisplayImageOptions options;
  protected LayoutInflater layoutInflater;
  protected int layoutRes;

  public MyBaseAdapter(Context context, List<T> dataSet, int layoutRes, int defaultImg)
  {
    this.context = context;
    this.dataSet = dataSet;
    this.layoutRes = layoutRes;
    this.layoutInflater = LayoutInflater.from(context);
    // This is the library singleton, which must be initialized with a configuration before
    // displayImage is called.
    imageLoader = ImageLoader.getInstance();
    // A defaultImg of 0 uses default_320_150 while loading, for an empty URI and on failure; any
    // other value is used as the drawable id for all three. Images are cached in memory and on
    // disk and decoded as ARGB_8888.
    options = new DisplayImageOptions.Builder()
        .showImageOnLoading(defaultImg == 0 ? R.drawable.default_320_150 : defaultImg)
        .showImageForEmptyUri(defaultImg == 0 ? R.drawable.default_320_150 : defaultImg)
        .showImageOnFail(defaultImg == 0 ? R.drawable.default_320_150 : defaultImg).cacheInMemory(true)
        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
  }

  @Override
  public int getCount()
  {
    return dataSet.size();
  }

  @Override
  public Object getItem(int position)
  {
    return dataSet.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is just the position, so ids change when rows are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    return null;
  }

}
