/*
 * Lays out phone or router image files as a RecyclerView grid of four tiles per row, grouped under
 * date headers, and supports a selection mode with per-image and per-date checkboxes. The adapter
 * reads one of two caller-owned lists, chosen by viewMode, and maps adapter position i to list
 * entries i*4 through i*4+3, so each list must be arranged in blocks of four; entries with an
 * empty path fill slots that stay hidden. Selection state lives in the file objects' own selected
 * flags, which the click handlers and date helpers change in place before rebinding every row.
 * Taps and long presses are reported through SelectionListener, which the click handlers call
 * without a null check, so setListener must be called before the grid can be tapped.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.SmbImageLoader;

import java.util.List;

/**
 * Adapter positions count rows, not files: row i shows the four consecutive list entries starting
 * at i*4, and the long-press callback converts back to that flat list index.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.GridViewHolder> {
    /**
     * A value of 1 makes onBindViewHolder and getItemCount use phoneFiles; any other value makes
     * them use routerFiles, and the other list is never read.
     */
    private int viewMode;
    private Context context;
    /**
     * Held by reference, not copied: selection toggles write the selected flag straight into these
     * objects, so the caller sees the changes, and any change the caller makes to the list needs a
     * notify call on this adapter.
     */
    private List<PhoneFile> phoneFiles;
    private List<RouterSmbFile> routerFiles;
    /**
     * Controls both checkbox visibility and what a tap on an image does (toggle selection versus
     * open the file). Changing it through setSelectionMode does not rebind, so rows already on
     * screen keep their old look until the caller triggers a refresh.
     */
    private boolean selectionMode = false;
    private SelectionListener listener;
    /**
     * Both sizes come from the screen width so tiles are square; they are passed to the image
     * loaders as the target size.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Interface definition for a callback to be invoked when selection status
     * changed.
     */
    public interface SelectionListener {
        /**
         * Phone selection status changed.
         */
        void onPhoneSelectionChanged();

        /**
         * Router selection status changed.
         */
        void onRouterSelectionChanged();

        /**
         * Receives the flat list index, not the row: a long press on the third image of row 2
         * reports 2*4+2 = 10.
         */
        void onItemLongPressed(int position);

        /**
         * Receives the tapped phone file's path; it is only called when selection mode is off.
         */
        void onPhoneFileClicked(String imgUrl);

        /**
         * Receives the tapped router file's path; like the phone callback, only called outside
         * selection mode.
         */
        void onRouterFileClicked(String imgUrl);

    }

    /**
     * Neither list is copied; both must stay non-null, although only the one matching viewMode is
     * read.
     */
    public PhotoGridAdapter(Context context, int viewMode, List<PhoneFile> phoneFiles,
                            List<RouterSmbFile> routerFiles) {
        this.context = context;
        this.viewMode = viewMode;
        this.phoneFiles = phoneFiles;
        this.routerFiles = routerFiles;
        // Integer division of the screen width: on a 1080-pixel-wide screen each tile is 270 by
        // 270, and a width of 1082 still gives 270.
        imageHeight = DeviceUtils.getScreenWidth(context) / 4;
        imageWidth = DeviceUtils.getScreenWidth(context) / 4;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Only stores the flag; the caller must refresh the adapter for checkboxes to appear or
     * disappear on bound rows.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Holds a date header and four images with their checkboxes.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout dateHeader;
        public ImageView dateCheckbox;
        public TextView dateText;
        public ImageView firstImage;
        public ImageView firstCheckbox;
        public ImageView secondImage;
        public ImageView secondCheckbox;
        public ImageView thirdImage;
        public ImageView thirdCheckbox;
        public ImageView fourthImage;
        public ImageView fourthCheckbox;

        /**
         * All views are looked up once here so binding does no view lookups; the date checkbox id
         * comes from a different resource package than the rest.
         */
        public GridViewHolder(View v) {
            super(v);
            dateHeader = (RelativeLayout) v.findViewById(R.id.rl_date);
            dateCheckbox = (ImageView) v.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            dateText = (TextView) v.findViewById(R.id.tv_date);
            firstImage = (ImageView) v.findViewById(R.id.iv_first);
            firstCheckbox = (ImageView) v.findViewById(R.id.iv_checkbox_first);
            secondImage = (ImageView) v.findViewById(R.id.iv_second);
            secondCheckbox = (ImageView) v.findViewById(R.id.iv_checkbox_second);
            thirdImage = (ImageView) v.findViewById(R.id.iv_third);
            thirdCheckbox = (ImageView) v.findViewById(R.id.iv_checkbox_third);
            fourthImage = (ImageView) v.findViewById(R.id.iv_forth);
            fourthCheckbox = (ImageView) v.findViewById(R.id.iv_checkbox_forth);
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.item_image_by_date, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int i) {
        // each row shows four files; mode 1 binds phone files, otherwise router files
        if (viewMode == 1) {
            // Row i reads four consecutive entries, for example row 3 reads indices 12 to 15;
            // getItemCount's division by four keeps these reads inside the list.
            final PhoneFile firstFile = phoneFiles.get(i * 4);
            final PhoneFile secondFile = phoneFiles.get(i * 4 + 1);
            final PhoneFile thirdFile = phoneFiles.get(i * 4 + 2);
            final PhoneFile fourthFile = phoneFiles.get(i * 4 + 3);
            // An empty path marks a filler slot, which hides both the tile and its checkbox so the
            // row shows fewer than four images.
            if (TextUtils.isEmpty(firstFile.getPath())) {
                holder.firstImage.setVisibility(View.GONE);
                holder.firstCheckbox.setVisibility(View.GONE);
            } else {
                holder.firstImage.setVisibility(View.VISIBLE);
                // The checkbox shows only in selection mode, but its icon is still loaded below so
                // it already reflects the selected flag when it becomes visible.
                holder.firstCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                // Loads the photo cropped to the quarter-screen tile size, showing the picture
                // placeholder until it arrives.
                ImageLoader2.loadImageCropped(context,firstFile.getPath(), holder.firstImage,
                        R.mipmap.icon_picture, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, firstFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.firstCheckbox, -1);
            }
            if (TextUtils.isEmpty(secondFile.getPath())) {
                holder.secondImage.setVisibility(View.GONE);
                holder.secondCheckbox.setVisibility(View.GONE);
            } else {
                holder.secondImage.setVisibility(View.VISIBLE);
                holder.secondCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                ImageLoader2.loadImageCropped(context,secondFile.getPath(), holder.secondImage,
                        R.mipmap.icon_picture, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, secondFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.secondCheckbox, -1);
            }
            if (TextUtils.isEmpty(thirdFile.getPath())) {
                holder.thirdImage.setVisibility(View.GONE);
                holder.thirdCheckbox.setVisibility(View.GONE);
            } else {
                holder.thirdImage.setVisibility(View.VISIBLE);
                holder.thirdCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                ImageLoader2.loadImageCropped(context,thirdFile.getPath(), holder.thirdImage,
                        R.mipmap.icon_picture, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, thirdFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.thirdCheckbox, -1);
            }
            if (TextUtils.isEmpty(fourthFile.getPath())) {
                holder.fourthImage.setVisibility(View.GONE);
                holder.fourthCheckbox.setVisibility(View.GONE);
            } else {
                holder.fourthImage.setVisibility(View.VISIBLE);
                holder.fourthCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                ImageLoader2.loadImageCropped(context,fourthFile.getPath(), holder.fourthImage,
                        R.mipmap.icon_picture, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, fourthFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.fourthCheckbox, -1);
            }

            // Only the first file of each row is compared with the first file of the previous row.
            // With rows 0 and 1 dated A and row 2 dated B, the header shows on row 0 (always), is
            // hidden on row 1, and shows again on row 2.
            if (i == 0) {
                holder.dateHeader.setVisibility(View.VISIBLE);
            } else {
                holder.dateHeader.setVisibility(
                        firstFile.getFormatDate().equals(phoneFiles.get((i - 1) * 4).getFormatDate()) ?
                                View.GONE : View.VISIBLE);
            }
            holder.dateText.setText(firstFile.getFormatDate());
            // The date checkbox follows the same selection-mode visibility as the image
            // checkboxes.
            holder.dateCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // A date whose files are all fillers or in use gets the plain icon, because
            // isDateFullySelected would report true for it and wrongly show the chosen icon.
            if (isDateNotSelectable(firstFile.getFormatDate())) {
                ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_choose_file,
                        holder.dateCheckbox, -1);

            } else {
                ImageLoader2.loadResourceWithPlaceholder(context,
                        isDateFullySelected(firstFile.getFormatDate()) ?
                                R.mipmap.icon_chosen : R.mipmap.icon_choose_file,
                        holder.dateCheckbox, -1);
            }

            // Tapping the date checkbox selects every selectable file of that date, or clears them
            // all when every one is already selected. setDateSelected already rebinds all rows;
            // the explicit icon load gives immediate feedback on this view. For a date whose files
            // are all in use, the check reports fully selected, so the tap clears nothing and just
            // reloads the plain icon.
            holder.dateCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDateFullySelected(firstFile.getFormatDate())) {
                        setDateSelected(firstFile.getFormatDate(), false);
                        ImageLoader2.loadResourceWithPlaceholder(context,
                                R.mipmap.icon_choose_file, holder.dateCheckbox, -1);
                        listener.onPhoneSelectionChanged();
                    } else {
                        setDateSelected(firstFile.getFormatDate(), true);
                        ImageLoader2.loadResourceWithPlaceholder(context,
                                R.mipmap.icon_chosen, holder.dateCheckbox, -1);
                        listener.onPhoneSelectionChanged();
                    }
                }
            });

            // using type 1: uploading, 0: downloading
            holder.firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a free file toggles its flag, and then the whole grid is
                    // rebound so the date checkbox reflects the new state. A file that is in use
                    // cannot be toggled and only shows a toast for using type 1 or 0; other types
                    // do nothing.
                    if (selectionMode && !firstFile.isUsing()) {
                        firstFile.setSelected(!firstFile.isSelected());
                        isDateFullySelected(firstFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onPhoneSelectionChanged();
                    } else if(selectionMode && firstFile.isUsing()) {
                        if (firstFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (firstFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        // Outside selection mode the tap opens the file through the listener
                        // instead of selecting it.
                        listener.onPhoneFileClicked(firstFile.getPath());
                    }
                }
            });
            // Listeners are replaced on every bind, so a recycled holder never keeps a closure
            // over another row's files. Vibration happens before the listener check, and returning
            // false when no listener is set leaves the press unconsumed, so Android then also
            // delivers the normal click when the finger lifts.
            holder.firstImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        // The reported index is the flat list index of the first slot in this row.
                        listener.onItemLongPressed(i * 4);
                        return true;
                    }
                    return false;
                }
            });

            holder.secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second slot follows the same three-way rule as the first: toggle if
                    // free, toast if in use, open if not selecting.
                    if (selectionMode && !secondFile.isUsing()) {
                        secondFile.setSelected(!secondFile.isSelected());
                        isDateFullySelected(secondFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onPhoneSelectionChanged();
                    } else if(selectionMode && secondFile.isUsing()) {
                        if (secondFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (secondFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onPhoneFileClicked(secondFile.getPath());
                    }
                }
            });
            holder.secondImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        // Second slot of row i maps to list index i*4+1.
                        listener.onItemLongPressed(i * 4 + 1);
                        return true;
                    }
                    return false;
                }
            });

            holder.thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third slot uses the same toggle, toast or open logic as the others.
                    if (selectionMode && !thirdFile.isUsing()) {
                        thirdFile.setSelected(!thirdFile.isSelected());
                        isDateFullySelected(thirdFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onPhoneSelectionChanged();
                    } else if(selectionMode && thirdFile.isUsing()) {
                        if (thirdFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (thirdFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onPhoneFileClicked(thirdFile.getPath());
                    }
                }
            });
            holder.thirdImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        // Third slot of row i maps to list index i*4+2.
                        listener.onItemLongPressed(i * 4 + 2);
                        return true;
                    }
                    return false;
                }
            });

            holder.fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fourth slot uses the same three-way rule; each tap in selection mode
                    // rebinds the full grid.
                    if (selectionMode && !fourthFile.isUsing()) {
                        fourthFile.setSelected(!fourthFile.isSelected());
                        isDateFullySelected(fourthFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onPhoneSelectionChanged();
                    } else if(selectionMode && fourthFile.isUsing()) {
                        if (fourthFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (fourthFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onPhoneFileClicked(fourthFile.getPath());
                    }
                }
            });
            holder.fourthImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        // Fourth slot of row i maps to list index i*4+3, the last entry of the
                        // row's block.
                        listener.onItemLongPressed(i * 4 + 3);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // The router branch mirrors the phone branch but reads routerFiles and reports through
            // the router callbacks.
            final RouterSmbFile firstFile = routerFiles.get(i * 4);
            final RouterSmbFile secondFile = routerFiles.get(i * 4 + 1);
            final RouterSmbFile thirdFile = routerFiles.get(i * 4 + 2);
            final RouterSmbFile fourthFile = routerFiles.get(i * 4 + 3);
            if (TextUtils.isEmpty(firstFile.getPath())) {
                holder.firstImage.setVisibility(View.GONE);
                holder.firstCheckbox.setVisibility(View.GONE);
            } else {
                holder.firstImage.setVisibility(View.VISIBLE);
                holder.firstCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                // The path is stored on the view as its tag before the load starts, and it is set
                // again on every bind, so a recycled view always carries its current file's path.
                holder.firstImage.setTag(firstFile.getPath());
                // Router images come from the shared SMB loader instance, sized to the same square
                // tile as phone images.
                SmbImageLoader.getInstance(context)
                        .displayImageSized(firstFile.getPath(),
                                holder.firstImage, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, firstFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.firstCheckbox, -1);
            }
            if (TextUtils.isEmpty(secondFile.getPath())) {
                holder.secondImage.setVisibility(View.GONE);
                holder.secondCheckbox.setVisibility(View.GONE);
            } else {
                holder.secondImage.setVisibility(View.VISIBLE);
                holder.secondCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                holder.secondImage.setTag(secondFile.getPath());
                SmbImageLoader.getInstance(context)
                        .displayImageSized(secondFile.getPath(),
                                holder.secondImage, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, secondFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.secondCheckbox, -1);
            }
            if (TextUtils.isEmpty(thirdFile.getPath())) {
                holder.thirdImage.setVisibility(View.GONE);
                holder.thirdCheckbox.setVisibility(View.GONE);
            } else {
                holder.thirdImage.setVisibility(View.VISIBLE);
                holder.thirdCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                holder.thirdImage.setTag(thirdFile.getPath());
                SmbImageLoader.getInstance(context)
                        .displayImageSized(thirdFile.getPath(),
                                holder.thirdImage, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, thirdFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.thirdCheckbox, -1);
            }
            if (TextUtils.isEmpty(fourthFile.getPath())) {
                holder.fourthImage.setVisibility(View.GONE);
                holder.fourthCheckbox.setVisibility(View.GONE);
            } else {
                holder.fourthImage.setVisibility(View.VISIBLE);
                holder.fourthCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                holder.fourthImage.setTag(fourthFile.getPath());
                SmbImageLoader.getInstance(context)
                        .displayImageSized(fourthFile.getPath(),
                                holder.fourthImage, imageWidth, imageHeight);
                ImageLoader2.loadResourceWithPlaceholder(context, fourthFile.isSelected() ?
                                R.mipmap.icon_chosen_image : com.quarinor.communitynative.R.mipmap.icon_choose,
                        holder.fourthCheckbox, -1);
            }

            // Same header rule as the phone branch: shown on the first row and wherever the first
            // file's date differs from the previous row's first file.
            if (i == 0) {
                holder.dateHeader.setVisibility(View.VISIBLE);
            } else {
                holder.dateHeader.setVisibility(
                        firstFile.getFormatDate()
                                .equals(routerFiles.get((i - 1) * 4).getFormatDate()) ?
                                View.GONE : View.VISIBLE);
            }
            holder.dateText.setText(firstFile.getFormatDate());
            holder.dateCheckbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // Dates with no selectable router file show the plain icon rather than the chosen one.
            if (isRouterDateNotSelectable(firstFile.getFormatDate())) {
                ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_choose_file,
                        holder.dateCheckbox, -1);

            } else {
                ImageLoader2.loadResourceWithPlaceholder(context,
                        isRouterDateFullySelected(firstFile.getFormatDate()) ?
                                R.mipmap.icon_chosen : R.mipmap.icon_choose_file,
                        holder.dateCheckbox, -1);
            }
            // Selects or clears every selectable router file of this date, then tells the
            // listener; in-use files keep their flag.
            holder.dateCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRouterDateFullySelected(firstFile.getFormatDate())) {
                        setRouterDateSelected(firstFile.getFormatDate(), false);
                        ImageLoader2.loadResourceWithPlaceholder(context,
                                R.mipmap.icon_choose_file, holder.dateCheckbox, -1);
                        listener.onRouterSelectionChanged();
                    } else {
                        setRouterDateSelected(firstFile.getFormatDate(), true);
                        ImageLoader2.loadResourceWithPlaceholder(context,
                                R.mipmap.icon_chosen, holder.dateCheckbox, -1);
                        listener.onRouterSelectionChanged();
                    }
                }
            });
            holder.firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Router tiles use the same rule as phone tiles: toggle if free, toast if in
                    // use, open through onRouterFileClicked when not selecting.
                    if (selectionMode && !firstFile.isUsing()) {
                        firstFile.setSelected(!firstFile.isSelected());
                        isRouterDateFullySelected(firstFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onRouterSelectionChanged();
                    } else if(selectionMode && firstFile.isUsing()) {
                        if (firstFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (firstFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onRouterFileClicked(firstFile.getPath());
                    }
                }
            });
            holder.firstImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        // Long presses report the same flat index scheme as in the phone branch.
                        listener.onItemLongPressed(i * 4);
                        return true;
                    }
                    return false;
                }
            });

            holder.secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Second router slot follows the same branching as the first.
                    if (selectionMode && !secondFile.isUsing()) {
                        secondFile.setSelected(!secondFile.isSelected());
                        isRouterDateFullySelected(secondFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onRouterSelectionChanged();
                    } else if(selectionMode && secondFile.isUsing()) {
                        if (secondFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (secondFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onRouterFileClicked(secondFile.getPath());
                    }
                }
            });
            holder.secondImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        listener.onItemLongPressed(i * 4 + 1);
                        return true;
                    }
                    return false;
                }
            });

            holder.thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Third router slot follows the same branching as the first.
                    if (selectionMode && !thirdFile.isUsing()) {
                        thirdFile.setSelected(!thirdFile.isSelected());
                        isRouterDateFullySelected(thirdFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onRouterSelectionChanged();
                    } else if(selectionMode && thirdFile.isUsing()) {
                        if (thirdFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (thirdFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onRouterFileClicked(thirdFile.getPath());
                    }
                }
            });
            holder.thirdImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        listener.onItemLongPressed(i * 4 + 2);
                        return true;
                    }
                    return false;
                }
            });

            holder.fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fourth router slot follows the same branching; each toggle rebinds the whole
                    // grid.
                    if (selectionMode && !fourthFile.isUsing()) {
                        fourthFile.setSelected(!fourthFile.isSelected());
                        isRouterDateFullySelected(fourthFile.getFormatDate());
                        notifyDataSetChanged();
                        listener.onRouterSelectionChanged();
                    } else if(selectionMode && fourthFile.isUsing()) {
                        if (fourthFile.getUsingType() == 1){
                            DeviceUtils.showToast(context, R.string.file_uploading);
                        } else if (fourthFile.getUsingType() == 0){
                            DeviceUtils.showToast(context, R.string.file_downloading);
                        }
                    } else if (!selectionMode){
                        listener.onRouterFileClicked(fourthFile.getPath());
                    }
                }
            });
            holder.fourthImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrate();
                    if (listener != null) {
                        listener.onItemLongPressed(i * 4 + 3);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Integer division drops any trailing partial block: 10 files give 2 rows and the last 2
        // files never show, and an empty list gives 0 rows.
        return viewMode == 1 ? phoneFiles.size()/4 : routerFiles.size()/4;
    }

    /**
     * Scans the whole phone list and returns false at the first file of this date that has a path,
     * is not in use and is not selected. Fillers and in-use files are ignored, so a date with no
     * selectable files returns true. Because every bind calls this, binding a row costs time
     * linear in the list size.
     */
    private boolean isDateFullySelected(String formatDate) {
        for (PhoneFile file : phoneFiles) {
            if (!TextUtils.isEmpty(file.getPath())
                    && formatDate.equals(file.getFormatDate())
                    && !file.isUsing()
                    && !file.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when no file of this date has a path and is free, meaning a date checkbox tap
     * would change nothing.
     */
    private boolean isDateNotSelectable(String formatDate) {
        for (PhoneFile file : phoneFiles) {
            if (!TextUtils.isEmpty(file.getPath())
                    && formatDate.equals(file.getFormatDate())
                    && !file.isUsing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips fillers and in-use files so their flags stay as they were, then rebinds every row so
     * tiles and date checkboxes redraw.
     */
    private void setDateSelected(String formatDate, boolean selected) {
        for (PhoneFile file : phoneFiles) {
            if (!TextUtils.isEmpty(file.getPath())
                    && formatDate.equals(file.getFormatDate())
                    && !file.isUsing()) {
                file.setSelected(selected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Router counterpart of isDateFullySelected, with the same rule that a date without selectable
     * files counts as fully selected.
     */
    private boolean isRouterDateFullySelected(String formatDate) {
        for (RouterSmbFile file : routerFiles) {
            if (!TextUtils.isEmpty(file.getPath())
                    && formatDate.equals(file.getFormatDate())
                    && !file.isUsing()
                    && !file.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Router counterpart of isDateNotSelectable: true when every router file of this date is a
     * filler or in use.
     */
    private boolean isRouterDateNotSelectable(String formatDate) {
        for (RouterSmbFile file : routerFiles) {
            if (!TextUtils.isEmpty(file.getPath()) && formatDate.equals(file.getFormatDate())
                    && !file.isUsing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Router counterpart of setDateSelected; it also rebinds the full grid afterwards.
     */
    private void setRouterDateSelected(String formatDate, boolean selected) {
        for (RouterSmbFile file : routerFiles) {
            if (!TextUtils.isEmpty(file.getPath())
                    && formatDate.equals(file.getFormatDate())
                    && !file.isUsing()) {
                file.setSelected(selected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Gives a 20-millisecond buzz as long-press feedback; it looks up the system vibrator on each
     * call.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(20);
    }
}
