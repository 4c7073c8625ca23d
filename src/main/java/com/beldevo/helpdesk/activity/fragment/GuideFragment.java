/*
 * Builds one page of a four-page guide. newInstance stores a page number in the fragment
 * arguments, and onCreateView reads it back to choose the layout. Only the fourth page wires a
 * button, which calls goStart on the host activity.
 */
package com.beldevo.helpdesk.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.helpdesk.activity.LinkGuideActivity;
import com.beldevo.im.R;

public class GuideFragment extends Fragment
{

  /**
   * The index goes into the arguments Bundle under "index", which the framework keeps when it
   * recreates the fragment, so the same page comes back after recreation.
   */
  public static GuideFragment newInstance(int index)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("index", index);
    GuideFragment fragment = new GuideFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View v = null;
    // A missing key yields -1, and any value outside 1 to 4 matches no case, so v stays null and
    // the fragment gets no view.
    int index = getArguments().getInt("index", -1);
    switch (index)
    {
      case 1:
        v = inflater.inflate(R.layout.a_guide_1, container, false);
        break;
      case 2:
        v = inflater.inflate(R.layout.a_guide_2, container, false);
        break;
      case 3:
        v = inflater.inflate(R.layout.a_guide_3, container, false);
        break;
      case 4:
        v = inflater.inflate(R.layout.a_guide_4, container, false);
        // This cast requires the host to be a LinkGuideActivity; any other host throws
        // ClassCastException when the button is tapped.
        v.findViewById(R.id.go_start).setOnClickListener(
            new View.OnClickListener()
            {
              @Override
              public void onClick(View v)
              {
                ((LinkGuideActivity) getActivity()).goStart();
              }
            });
        break;
    }
    return v;
  }
}
