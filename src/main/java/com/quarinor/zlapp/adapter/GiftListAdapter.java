/*
 * Lists rewards in one of two layouts, chosen by the type passed to the constructor. Type 2 shows
 * when a reward was received, plus either its activation code or an arrived note. Type 1 shows the
 * end date and the code, and gives expired rewards a dimmed look. Every row has a copy action that
 * puts the reward's activation code on the clipboard and shows a toast. Rows are reused through a
 * view holder stored in the row tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.scores.RewardsResponse;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    private Context context;
    private List<RewardsResponse.Reward> rewards;
    /**
     * Only the values 1 and 2 change row content. With any other value, the type-specific views
     * stay as inflated or as a recycled row left them.
     */
    private int type;

    public GiftListAdapter(Context context, List<RewardsResponse.Reward> list, int type) {
        this.context = context;
        this.rewards = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        final RewardsResponse.Reward reward = rewards.get(position);
        GiftViewHolder holder;
        if (null == convertView) {
            holder = new GiftViewHolder();
            // Inflates against the parent with attachToRoot set to false, so the root view's
            // layout params from the row layout are applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_list, parent, false);
            holder.advertisementImage = (ImageView) convertView.findViewById(R.id.iv_advertisement);
            holder.expiredImage = (ImageView) convertView.findViewById(R.id.iv_expired);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.exchangeCodeLabel = (TextView) convertView.findViewById(R.id.tv_exchange_code);
            holder.scoreArrivedText = (TextView) convertView.findViewById(R.id.tv_score_arrived);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
            holder.copyText = (TextView) convertView.findViewById(R.id.tv_copy);
            holder.expiredText = (TextView) convertView.findViewById(R.id.tv_expired);
            holder.getTimeText = (TextView) convertView.findViewById(R.id.tv_get_time);
            holder.dividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        holder.nameText.setText(reward.getReward_name_v2());
        // Shows one mipmap while the icon loads and a different one if loading fails.
        ImageLoader2.loadImageWithError(context, reward.getReward_icon_url(), holder
                .advertisementImage, R.mipmap.icon_placeholder, R.mipmap.icon_unknow_photo);
        if (type == 2) {
            // The timestamp string is read as seconds and multiplied by 1000 to get milliseconds,
            // so "60" becomes 60000. A non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            holder.getTimeText.setText(DeviceUtils.formatDate(Long.parseLong(reward.getReward_timestamp()) * 1000));
            holder.expiredText.setVisibility(View.GONE);
            holder.expiredImage.setVisibility(View.GONE);
            // An empty or null code hides the code label, the code and the copy action, and shows
            // the arrived note instead.
            if (TextUtils.isEmpty(reward.getReward_item_activation_code())) {
                holder.exchangeCodeLabel.setVisibility(View.GONE);
                holder.codeText.setVisibility(View.GONE);
                holder.copyText.setVisibility(View.GONE);
                holder.scoreArrivedText.setVisibility(View.VISIBLE);
            } else {
                holder.exchangeCodeLabel.setText(R.string.ecard_password);
                holder.scoreArrivedText.setVisibility(View.GONE);
                holder.exchangeCodeLabel.setVisibility(View.VISIBLE);
                holder.codeText.setVisibility(View.VISIBLE);
                holder.copyText.setVisibility(View.VISIBLE);
                holder.codeText.setText(reward.getReward_item_activation_code());
            }
        } else if (type == 1) {
            holder.scoreArrivedText.setVisibility(View.GONE);
            holder.getTimeText.setVisibility(View.GONE);
            // Appends the end date to a fixed label.
            holder.expiredText.setText("有效期至 " + reward.getReward_end_date());
            holder.codeText.setText(reward.getReward_item_activation_code());
            // An isExpired value of 1 marks the reward as expired: copy is hidden, the expired
            // badge is shown, the texts turn grey and the image drops to half alpha. Any other
            // value restores full colors and alpha, which recycled rows need.
            if (reward.getIsExpired() == 1) {
                holder.copyText.setVisibility(View.GONE);
                holder.expiredImage.setVisibility(View.VISIBLE);
                holder.codeText.setTextColor(context.getResources().getColor(R.color.text5));
                holder.exchangeCodeLabel.setTextColor(context.getResources().getColor(R.color.text5));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.text5));
                holder.advertisementImage.setAlpha(0.5f);
            } else {
                holder.copyText.setVisibility(View.VISIBLE);
                holder.expiredImage.setVisibility(View.GONE);
                holder.codeText.setTextColor(context.getResources().getColor(R.color.theme_orange));
                holder.exchangeCodeLabel.setTextColor(context.getResources().getColor(R.color.black));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.advertisementImage.setAlpha(1f);
            }
        }
        // Only the last row shows its divider; with three rewards, for example, only position 2
        // does.
        if (position == rewards.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        // The listener captures this row's reward, so copying uses the code of the reward most
        // recently bound to the row.
        holder.copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses android.content.ClipboardManager, whose setText call puts plain text on the
                // clipboard.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(reward.getReward_item_activation_code());
                DeviceUtils.showToast(context, R.string.copy_success, true);
            }
        });
        return convertView;
    }

    static class GiftViewHolder {
        ImageView advertisementImage;
        ImageView expiredImage;
        TextView nameText;
        TextView exchangeCodeLabel;
        TextView scoreArrivedText;
        TextView codeText;
        TextView copyText;
        TextView expiredText;
        TextView getTimeText;
        View dividerView;
    }
}
