/*
 * Supplies ImageView cells for an AdapterView such as a grid, drawing either one in-memory bitmap
 * or a list of image URIs that Picasso loads, resizes to 400 by 400 and center-crops. Which source
 * is used depends on the constructor called. The item count comes only from the URI list, so an
 * adapter built with the bitmap or the single-URI constructor reports zero items.
 */
package com.lansaria.clearthreadjob.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    Uri uri;
    Bitmap selfie;
    List<Uri> uriList;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public ImageAdapter(Context c, Bitmap selfie){
        mContext = c;
        this.selfie = selfie;
    }

    public ImageAdapter(Context c, List<Uri> uriList) {
        mContext = c;
        this.uriList = uriList;
    }

    public ImageAdapter(Context context, Uri uri) {
        mContext = context;
        this.uri = uri;
    }

    /**
     * Returns 0 for a null or empty URI list, which is also the count for every adapter built
     * without one.
     */
    public int getCount() {
        if (uriList != null && uriList.size() != 0){
            return uriList.size();
        }else {
            return 0;
        }
    }

    public Object getItem(int position) {
        if (uriList != null){
            return uriList.get(position);
        }
        if (selfie != null){
            return position;
        }
        if (uri == null){
            return position;
        }
        if (uri !=null){
            return position;
        }
        return position;
    }


    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is passed in; scale type, background and padding are
        // set only on a newly made view and carry over on reuse.
        ImageView imageView = (ImageView) convertView;

        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(Color.parseColor("#2d3034"));
            imageView.setPadding(10, 0, 0, 20);
        }


        // A bitmap takes precedence; the URI list is used only when no bitmap was given.
        if (selfie != null){
            imageView.setImageBitmap(selfie);
        }else {
            if (uriList != null) {
                String path = uriList.get(position).toString();
                Picasso
                        .with(mContext)
                        .load(path)
                        .resize(400, 400)
                        .centerCrop()
                        .into(imageView);
            }
        }


        return imageView;
    }
}
