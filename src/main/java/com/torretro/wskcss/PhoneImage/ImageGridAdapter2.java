/*
 * Drives a picker grid of local image files, with an optional camera cell at position 0. The
 * adapter holds the item list, the subset the user has selected and the camera flag. getView
 * inflates a fresh camera cell at that position and otherwise recycles image cells through
 * ViewHolder. ViewHolder.bind draws the checkmark and mask from selectedItems and loads the file
 * through Glide at itemSize square. setItems supplies the list and clears the selection, so
 * restoreSelection only finds paths after setItems has run. Every mutator except setSelectable
 * calls notifyDataSetChanged; setSelectable takes effect on the next redraw.
 */
package com.torretro.wskcss.PhoneImage;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torretro.wskcss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Square cell edge in pixels, fixed once in the constructor; bind passes it to Glide as the
     * decode size.
     */
    final int itemSize;

    private boolean showCamera = true;
    private boolean selectable = true;
    
    /**
     * Never null: it starts as an empty list and setItems only assigns a non-empty argument.
     * setItems keeps the caller's list itself, so later changes the caller makes to that list show
     * up here.
     */
    private List<ImageItem2> items = new ArrayList<ImageItem2>();
    /**
     * Membership goes by List.contains, which uses the items' equals. Entries are the same objects
     * held in items, which is why restoreSelection looks them up through findItem.
     */
    private List<ImageItem2> selectedItems = new ArrayList<ImageItem2>();

    public ImageGridAdapter2(Context context, boolean showCamera, int columns) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int width = 0;
        // Display.getSize exists from API level 13; earlier levels fall back to Display.getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        
        // Cell edge in pixels: a 1080-pixel-wide display with 3 columns gives 360. columns must
        // not be zero, or the integer division throws ArithmeticException.
        itemSize = width / columns;
    }
    
    /**
     * Linear scan that returns the first item whose path matches ignoring case, or null. For
     * example, "/a/B.jpg" matches "/a/b.jpg".
     */
    private ImageItem2 findItem(String path) {
        if (items != null && items.size() > 0) {
            for(ImageItem2 item: items) {
                if (item.path.equalsIgnoreCase(path)) {
                    return item;
                }
            }
        }
        
        return null;
    }

    // When the camera entry is shown it takes position 0, shifting the images by one
    public ImageItem2 getItemAt(int position) {
        if (showCamera) {
            if (position == 0) {
                return null;
            }
            // With the camera shown, grid position 3 maps to items.get(2).
            return items.get(position - 1);
        } else {
            return items.get(position);
        }
    }

    /**
     * Flips one item in or out of the selection and redraws the grid so its checkmark and mask
     * update.
     */
    public void toggleSelected(ImageItem2 item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds each path that findItem resolves to the current selection without clearing it first.
     * Paths with no matching item are skipped. It redraws only if the selection is non-empty
     * afterwards.
     */
    public void restoreSelection(ArrayList<String> paths) {
        ImageItem2 item = null;
        for(String s: paths) {
            item = findItem(s);
            if (item != null) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Always clears the selection, because old selected entries would not belong to the new list.
     * A null or empty argument empties the list already held instead of replacing it.
     */
    public void setItems(List<ImageItem2> items) {
        selectedItems.clear();
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so cells already on screen keep their checkmark state until they are
     * rebound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Redraws only on an actual change, because every position shifts by one when the camera cell
     * appears or disappears.
     */
    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The camera cell adds one: 5 images give a count of 6.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when items change or the camera cell is
        // toggled.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 an image cell. Both values must stay below
        // getViewTypeCount's 2, so that recycled camera views are never passed as convertView for
        // image positions.
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The camera cell is inflated anew every time and convertView is ignored for it.
        if (isShowCamera() && position == 0) {
            View cameraView = inflater.inflate(R.layout.wskcss_list_item_camera,
                    parent, false);
            return cameraView;
        }

        View view = null;
        ViewHolder holder = null;
        // A recycled image view always carries the ViewHolder that its constructor stored as the
        // tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.wskcss_list_item_image, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (holder != null) {
            holder.bind(getItemAt(position));
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inner, non-static class, because bind reads the adapter's selectable flag, selectedItems,
     * context and itemSize.
     */
    class ViewHolder {
        ImageView image;
        ImageView checkmark;
        View mask;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(ImageItem2 item) {
            // getItemAt returns null only for the camera position, which getView handles before it
            // reaches bind.
            if (item == null) {
                return;
            }
            if (selectable) {
                checkmark.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    checkmark.setImageResource(R.drawable.wskcss_btn_selected);
                    // The mask overlays selected images in addition to the filled checkmark.
                    mask.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.drawable.wskcss_btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            } else {
                checkmark.setVisibility(View.GONE);
            }
            
            // Only files that exist are loaded through Glide. A missing path shows the error
            // drawable directly.
            File f = new File(item.path);
            if (f.exists()) {
            	// override(itemSize, itemSize) decodes at the cell size, for example 360×360.
            	// centerCrop fills that square by trimming the longer side. error swaps in the
            	// default drawable if loading fails.
            	Glide.with(context).load(f)
                .error(R.drawable.wskcss_default_error)
                .override(itemSize, itemSize)
                .centerCrop()
                .into(image);
            } else {
            	image.setImageResource(R.drawable.wskcss_default_error);
            }
        }
    }
}
