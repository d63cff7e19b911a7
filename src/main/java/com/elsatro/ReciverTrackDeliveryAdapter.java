/*
 * ArrayAdapter that shows each delivery-tracking entry's location address in a row inflated from
 * item_track_delivery. Recycled rows are reused through a view holder stored as the row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.elsatro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ReciverTrackDeliveryAdapter extends ArrayAdapter<ReciverTrackDeliveryDetails>
{

    public ReciverTrackDeliveryAdapter.ViewHolder holder = null;

    private Context context;

    private ArrayList<ReciverTrackDeliveryDetails> entries;

    public ReciverTrackDeliveryAdapter(Context context, int textViewResourceId, ArrayList<ReciverTrackDeliveryDetails> entries)
    {
        super(context, textViewResourceId,entries);
        // Rows are read by position from the same list that ArrayAdapter counts and that its add
        // appends to and announces, so entries that the caller or add appends are shown.
        this.entries = entries;
        this.context = context;
    }
    /**
     * Caches a row's view lookups in its tag; getView looks up and fills only name.
     */
    private class ViewHolder
    {
        TextView name,am_pm,time,notification;
        ImageView imageView16;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater vi;
        Log.v("ConvertView", String.valueOf(position));
        ViewHolder holder;
        // A null convertView means a fresh row: inflate it and attach a new holder. Otherwise the
        // recycled row's tag already holds one.
        if (convertView == null)
        {
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_track_delivery, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position runs from 0 to getCount() - 1 of the shared list.
        ReciverTrackDeliveryDetails dt = entries.get(position);
        // A null address, the default in the details class, leaves the row text empty.
        holder.name.setText(dt.getLocationAddress());


        return convertView;
    }
}
