/*
 * Plain holder for the views of one device list row: a name, a status, a layout and four icons,
 * plus the owning adapter.
 */
package com.velvalia.app07;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder
{
  public TextView nameView;
  public TextView statusView;
  public LinearLayout layout;
  public ImageView iconOne;
  public ImageView iconTwo;
  public ImageView iconThree;
  public ImageView iconFour;
  final DeviceListAdapter adapter;

  public ItemViewHolder(DeviceListAdapter adapter) {
    this.adapter = adapter;
  }
}
