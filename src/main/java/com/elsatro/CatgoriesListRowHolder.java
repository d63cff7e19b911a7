/*
 * Holds the title, temperature and image views of one categories_row, found once when the holder
 * is created so that CategoriesAdapter can set them on every bind.
 */
package com.elsatro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CatgoriesListRowHolder extends RecyclerView.ViewHolder {

    protected TextView title, tmp;
    protected ImageView imageButton2;

    public CatgoriesListRowHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.title);
        this.tmp = (TextView) view.findViewById(R.id.tmp);
        this.imageButton2 = (ImageView) view.findViewById(R.id.imageButton2);
    }

}
