/*
 * Feeds a list of CategoriesItem into RecyclerView rows built from categories_row. Each bind
 * renders the title as HTML, shows the temperature text, and looks up the item's thumbnail name as
 * a mipmap image at run time. A null list counts as zero rows.
 */
package com.elsatro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CatgoriesListRowHolder> {

    private List<CategoriesItem> feedItemList;
    private Context mContext;

    public CategoriesAdapter(Context context, List<CategoriesItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CatgoriesListRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.categories_row, null);
        return new CatgoriesListRowHolder(v);
    }

    @Override
    public void onBindViewHolder(CatgoriesListRowHolder feedListRowHolder, int i) {
        CategoriesItem feedItem = feedItemList.get(i);
        feedListRowHolder.title.setText(Html.fromHtml(feedItem.getTitle()));
        feedListRowHolder.tmp.setText(feedItem.getTemperature());


        try
        {
        String uri = "@mipmap/"+feedItem.getThumbnail();
        System.out.println(uri);

        // getIdentifier returns 0 when no mipmap has that name, and getDrawable(0) then throws,
        // which the catch turns into a row without an image.
        int imageResource = mContext.getResources().getIdentifier(uri, null, mContext.getPackageName());

        Drawable res = mContext.getResources().getDrawable(imageResource);
        feedListRowHolder.imageButton2.setImageDrawable(res);
        }
        catch (Exception e)
        {
           // Unknown thumbnail: keep the row without an image
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows instead of a NullPointerException.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

}
