/*
 * Shows score log entries as rows with a description, a formatted time and a signed, colored
 * score. The sign and the color both come from the entry's score type.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.scores.ScoresLogResponse;
import com.quarinor.zlapp.utils.DeviceUtils;

import java.util.List;

public class ScoresLogAdapter extends BaseAdapter {
    private Context context;
    private List<ScoresLogResponse.ScoresLog> scoresLogs;

    public ScoresLogAdapter(Context context, List<ScoresLogResponse.ScoresLog> fxFiles) {
        this.context = context;
        this.scoresLogs = fxFiles;
    }

    @Override
    public int getCount() {
        return scoresLogs.size();
    }

    @Override
    public Object getItem(int i) {
        return scoresLogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScoresLogResponse.ScoresLog scoresLog = scoresLogs.get(i);
        ScoresLogHolder holder;
        if (view == null) {
            holder = new ScoresLogHolder();
            view = View.inflate(context, R.layout.item_credit_list, null);

            holder.titleText = (TextView) view.findViewById(R.id.tv_name);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.scoreText = (TextView) view.findViewById(R.id.tv_score);
            holder.divider = view.findViewById(R.id.line);
            
            // The holder is cached in the tag so a recycled row skips the lookups.
            view.setTag(holder);
        } else {
            holder = (ScoresLogHolder) view.getTag();
        }

        // Type 0 is shown as a gain with "+" and the add_point color, and any other type shows "-"
        // with the reduce_point color, so a score of 5 appears as "+5" or "-5".
        if(scoresLog.getScoreType() ==0){
            holder.scoreText.setText("+"+scoresLog.getScores());
            holder.scoreText.setTextColor(context.getResources().getColor(com.quarinor.communitynative.R.color.add_point));
        }else {
            holder.scoreText.setText("-"+scoresLog.getScores());
            holder.scoreText.setTextColor(context.getResources().getColor(com.quarinor.communitynative.R.color.reduce_point));
        }
        holder.titleText.setText(scoresLog.getDescription());
        // The stamp is multiplied by 1000 to give milliseconds for formatDate; the long literal
        // keeps the product in long arithmetic, so 1,500,000,000 becomes 1,500,000,000,000 without
        // int overflow.
        holder.timeText.setText(DeviceUtils.formatDate(scoresLog.getTimeStamp() * 1000L));
        
        return view;
    }

    static
    class ScoresLogHolder {
        TextView titleText;
        TextView timeText;
        TextView scoreText;
        View divider;
    }
}
