/*
 * Renders a list of games, each row with an icon, a name, a hot badge and either a checkbox or an
 * accelerating label, and reuses rows through a tagged holder. Selection lives on each Game object
 * through setChecked, so clearChecked resets every game and redraws the list. getView picks what a
 * row shows from three flags of the game, in a fixed priority: countdown first, then accelerating,
 * then the plain checkbox.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.game.GameListInfo;
import com.quarinor.zlapp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference.
     */
    private List<GameListInfo.Game> games = new ArrayList<>();

    public GameListAdapter(Context context, List<GameListInfo.Game> list) {
        this.context = context;
        this.games = list;
    }

    /**
     * Unchecks every game in place, then calls notifyDataSetChanged so the visible rows rebind
     * with their checkboxes cleared.
     */
    public void clearChecked() {
        for (GameListInfo.Game game : games) {
            game.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GameViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_game_list, null);
            holder = new GameViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.hotImage = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.acceleratingText = (TextView) convertView.findViewById(R.id.tv_accelerating);
            holder.dividerView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }
        GameListInfo.Game game = games.get(position);
        // Loads the icon from its URL and passes -1 as the placeholder argument to ImageLoader2.
        ImageLoader2.loadImageWithPlaceholder(context, game.getGame_icon_url(), holder.iconImage, -1);
        holder.nameText.setText(game.getGame_name());
        holder.hotImage.setVisibility(game.isHot() ? View.VISIBLE : View.GONE);

        // Countdown games hide the checkbox and show the first three characters of the
        // accelerating string, followed by the timeout. For example, a prefix of "Acc" and a
        // timeout of 30 give "Acc 30". The string resource must be at least three characters long,
        // or substring throws.
        if (game.isShowCountDown()) {
            holder.checkImage.setVisibility(View.GONE);
            holder.acceleratingText.setVisibility(View.VISIBLE);
            holder.acceleratingText.setText(String.format("%s %s", context.getString(R.string.accelerating)
                    .substring(0, 3), game.getTimeout()));
        } else {
            // Visibility is set on every path because a recycled row keeps whatever the previous
            // game left on it.
            holder.acceleratingText.setVisibility(game.isAccelerating() ? View.VISIBLE : View.GONE);
            if (game.isAccelerating()) {
                holder.acceleratingText.setText(context.getString(R.string.accelerating));
            }
            // An accelerating game that is not checked hides the checkbox, while a checked
            // accelerating game still shows it as selected.
            if (game.isAccelerating() && !game.isChecked()) {
                holder.checkImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.checkImage.setSelected(game.isChecked());
            }
        }
        // The last row hides its divider with INVISIBLE, which keeps the divider's space. For
        // example, with five games only position 4 hides it.
        if (position == games.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class GameViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView acceleratingText;
        ImageView hotImage;
        ImageView checkImage;
        View dividerView;
    }
}
