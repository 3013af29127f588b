/*
 * Shows a RecyclerView list of files from one of two sources, chosen once by listType: PhoneFile
 * entries when it is 1, RouterSmbFile entries otherwise. onBindViewHolder fills each row's name,
 * size, time, icon or thumbnail and selection checkbox from the file's numeric type. The flags
 * selectMode and thumbnailsHidden change how rows are drawn. Taps and long presses go to one
 * OnItemClickListener as positions. Local images go through ImageLoader2, while share images and
 * video frames go through the shared SmbImageLoader instance.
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
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.SmbImageLoader;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private Context context;
    private int listType;
    private List<PhoneFile> phoneFiles;
    private List<RouterSmbFile> smbFiles;
    private boolean selectMode = false;
    private boolean thumbnailsHidden = false;
    private OnItemClickListener listener;
    /**
     * Singleton loader fetched once in the constructor, used for router-share image thumbnails and
     * phone video thumbnails.
     */
    private SmbImageLoader imageLoader;

    public FileListAdapter(Context context, int listType, List<PhoneFile> phoneFiles, List<RouterSmbFile> smbFiles) {
        this.context = context;
        this.listType = listType;
        this.phoneFiles = phoneFiles;
        this.smbFiles = smbFiles;
        imageLoader = SmbImageLoader.getInstance(context);
    }

    public void setSelectMode(boolean selectMode) {
        // Unlike setThumbnailsHidden, this triggers no refresh, so rows already on screen keep
        // their old checkbox and name colour until the caller notifies the adapter.
        this.selectMode = selectMode;
    }

    public void setThumbnailsHidden(boolean thumbnailsHidden) {
        this.thumbnailsHidden = thumbnailsHidden;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {
        // Listeners are reattached on every bind and capture the position passed to this bind,
        // which is the value handed to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The vibration happens only when a listener is set, and returning true
                    // consumes the long press so the plain click listener does not also fire for
                    // it.
                    vibrate();
                    listener.onItemLongClick(holder.itemView, position);
                    return true;
                }
                return false;
            }
        });

        // list type 1: files on the phone, otherwise files on the router share
        if (listType == 1) {
            final PhoneFile phoneFile = phoneFiles.get(position);
            if (holder.nameText != null) {
                if (phoneFile == null) {
                    // Returning here skips every later binding step for this row, including
                    // checkbox visibility, so a recycled holder keeps whatever it showed before.
                    return;
                }
                holder.nameText.setText(TextUtils.isEmpty(phoneFile.getName()) ? "" : phoneFile.getName());
            }

            // For type 8 the size field holds a count, shown with a fixed suffix instead of a byte
            // size.
            if (phoneFile.getType() == 8) {
                holder.sizeText.setText(phoneFile.getSize() + "项");
            } else {
                holder.sizeText.setText(FileUtils2.formatFileSize(phoneFile.getSize()));
            }
            holder.timeText.setText(DeviceUtils.formatDateTimeWithSeconds(phoneFile.getDate()));
            // Types other than 9 and 10 get a static icon from getIconResource. Type 10 is decoded
            // from its path, cropped to a square a quarter of the screen width, so a 1080 px wide
            // screen gives 270×270. Type 9 gets a video frame through SmbImageLoader.
            if (phoneFile.getType() != 10 && phoneFile.getType() != 9) {
                ImageLoader2.loadResourceWithPlaceholder(context, getIconResource(phoneFile.getType()), holder.thumbnail, -1);
            } else {
                if (phoneFile.getType() == 10) {
                    ImageLoader2.loadImageCropped(context, phoneFile.getPath(), holder.thumbnail, R.mipmap.icon_picture, DeviceUtils.getScreenWidth(context) / 4, DeviceUtils.getScreenWidth(context) / 4);
                } else if (phoneFile.getType() == 9) {
                    // The tag stored under key R.id.iv_file records which path this ImageView was
                    // last bound to before the asynchronous load starts.
                    holder.thumbnail.setTag(R.id.iv_file, phoneFile.getPath());
                    imageLoader.displayVideoThumbnail(phoneFile.getPath(), holder.thumbnail);
                }
            }
            // In select mode, every type 8 name is greyed. Other types are greyed only when
            // isUsing() is also true. Outside select mode all names use text6.
            if (phoneFile.getType() == 8) {
                holder.nameText.setTextColor(selectMode ? context.getResources().getColor(R.color.warm_grey) : context.getResources().getColor(com.quarinor.communitynative.R.color.text6));
            } else {
                holder.nameText.setTextColor(phoneFile.isUsing() && selectMode ? context.getResources().getColor(R.color.warm_grey) : context.getResources().getColor(com.quarinor.communitynative.R.color.text6));
            }
            // The checkbox image always reflects isSelected, even when hidden, so it is already
            // correct when select mode turns on.
            ImageLoader2.loadResourceWithPlaceholder(context, phoneFile.isSelected() ? R.mipmap.icon_chosen : R.mipmap.icon_choose_file, holder.checkbox, -1);
        } else {
            final RouterSmbFile smbFile = smbFiles.get(position);
            holder.nameText.setText(TextUtils.isEmpty(smbFile.getName()) ? "" : smbFile.getName());
            // The size text is blank for type 8, and type 16 overwrites it a few lines below.
            holder.sizeText.setText(smbFile.getType() == 8 ? "" : FileUtils2.formatFileSize(smbFile.getSize()));
            holder.timeText.setText(DeviceUtils.formatDateTimeWithSeconds(smbFile.getDate()));
            if (smbFile.getType() == 10) {
                // With thumbnails hidden, type 10 share images show only the picture icon and
                // nothing is fetched over the network.
                if (thumbnailsHidden) {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_picture, holder.thumbnail, -1);
                } else {
                    holder.thumbnail.setTag(R.id.iv_file, smbFile.getPath().replace("smb://", ""));
                    imageLoader.displayImageSized(smbFile.getPath().replace("smb://", ""), holder.thumbnail, DeviceUtils.getScreenWidth(context) / 4, DeviceUtils.getScreenWidth(context) / 4);
                }
            } else {
                ImageLoader2.loadResourceWithPlaceholder(context, getIconResource(smbFile.getType()), holder.thumbnail, -1);
            }
            if (smbFile.getType() == 16) {
                // Type 16 shows its size followed by a fixed suffix and hides the time. Every
                // other type sets the time visible again, because a recycled holder may still have
                // it GONE from a type 16 row.
                holder.sizeText.setText(FileUtils2.formatFileSize(smbFile.getSize()) + "可用");
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
            }
            if (smbFile.getType() == 8) {
                holder.nameText.setTextColor(selectMode ? context.getResources().getColor(R.color.warm_grey) : context.getResources().getColor(com.quarinor.communitynative.R.color.text6));
            } else {
                holder.nameText.setTextColor(smbFile.isUsing() && selectMode ? context.getResources().getColor(R.color.warm_grey) : context.getResources().getColor(com.quarinor.communitynative.R.color.text6));
            }
            ImageLoader2.loadResourceWithPlaceholder(context, smbFile.isSelected() ? R.mipmap.icon_chosen : R.mipmap.icon_choose_file, holder.checkbox, -1);
        }
        // Done after both branches so checkbox visibility follows selectMode for every bound row
        // except one cut short by the null return.
        holder.checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list that onBindViewHolder reads for the current listType,
        // so positions always index that list.
        return listType == 1 ? phoneFiles.size() : smbFiles.size();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 20 ms as feedback on a long press.
        vibrator.vibrate(20);
    }

    private int getIconResource(int type) {
        // Starts from icon_other so any type without a case, such as 12, falls back to the generic
        // icon.
        int res = R.mipmap.icon_other;
        switch (type) {
            case 10:
                res = R.mipmap.icon_picture;
                break;
            case 9:
                res = R.mipmap.icon_video;
                break;
            case 11:
                res = R.mipmap.icon_audio;
                break;
            case 14:
                res = R.mipmap.icon_doc;
                break;
            case 13:
                res = R.mipmap.icon_zip;
                break;
            case 15:
                res = R.mipmap.icon_apk;
                break;
            case 8:
                res = R.mipmap.icon_finder;
                break;
            case 16:
                res = R.mipmap.icon_disk;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Looks up the row's views once when the holder is created. The checkbox id comes from a
     * different R class than the other ids.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView checkbox;
        ImageView thumbnail;
        TextView nameText;
        TextView timeText;
        TextView sizeText;


        public FileViewHolder(View itemView) {
            super(itemView);
            checkbox = (ImageView) itemView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_file);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }

    /**
     * Both callbacks receive the clicked row view and the adapter position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
