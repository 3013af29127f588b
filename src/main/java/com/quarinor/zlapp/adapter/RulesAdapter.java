/*
 * Shows score rules in a RecyclerView, one row per rule with its name, points and count limit; the
 * adapter callbacks delegate to inflateViewHolder and bindRule, which read the list passed to the
 * constructor.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.scores.RulesResponse;

import java.util.List;

public class RulesAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RulesResponse.Rule> rules;

    public RulesAdapter(Context context, List<RulesResponse.Rule> rules) {
        this.context = context;
        this.rules = rules;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRule((RuleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    public RuleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new RuleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_score_rule, parent, false));
    }

    /**
     * The points get a fixed unit suffix. The rule with id "1_001" shows a plain count, so a count
     * of 3 gives "3次", while every other rule shows a per-day count, "3次/天".
     */
    public void bindRule(RuleViewHolder holder, int position) {
        RulesResponse.Rule rule = rules.get(position);
        holder.wayText.setText(rule.getModuleName());
        holder.scoreText.setText(rule.getModuleScores() + "智慧果");
        if (rule.getModuleId().equals("1_001")) {
            holder.countText.setText(rule.getCounts() + "次");
        } else {
            holder.countText.setText(rule.getCounts() + "次/天");
        }
    }

    /**
     * Looks up the three text views once, when the row is inflated.
     */
    public class RuleViewHolder extends RecyclerView.ViewHolder {
        TextView wayText;
        TextView scoreText;
        TextView countText;

        public RuleViewHolder(View itemView) {
            super(itemView);
            this.wayText = (TextView) itemView.findViewById(R.id.tv_way);
            this.scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            this.countText = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
