/*
 * Supplies a grid with one cell per entry of an int array of drawable resource ids. getView
 * inflates item_face only when no recycled cell is given, then sets or clears that cell's image.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarinor.communitynative.R;

/**
 * One page of the face panel: a grid cell per face image resource; 0 leaves the cell empty.
 */
public class FacesAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Resource ids in display order. getCount is this array's length, so it must not be null. An
     * entry of 0 is a blank cell.
     */
    private final int[] mFaces;

    public FacesAdapter(Context context, int[] faces) {
        mContext = context;
        mFaces = faces;
    }

    @Override
    public int getCount() {
        return mFaces.length;
    }

    @Override
    public Object getItem(int position) {
        return mFaces[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_face, parent, false);
        }
        ImageView face = (ImageView) convertView.findViewById(R.id.iv_face);
        if (mFaces[position] != 0) {
            face.setImageResource(mFaces[position]);
        } else {
            face.setImageDrawable(null);
        }
        return convertView;
    }
}
