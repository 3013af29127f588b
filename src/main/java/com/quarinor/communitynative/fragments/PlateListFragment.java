/*
 * Shows plate categories, each with its own nested list of plate nodes. It lists either all plates
 * (userId -1) or the plates one user follows (userId taken from the arguments). initViews reads
 * the arguments and builds the header and the outer ListView, initWorkers creates the
 * PlatePresenter, and onResume asks it for the right list on every resume. The presenter answers
 * through getMorePlatesOk or getMorePlatesError, which feed PlateAdapter. Each category row binds
 * a fresh NodeAdapter into an inner ListView whose height is fixed to its content, and tapping a
 * node opens the plate detail page.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.model.PlateClassificationModel;
import com.quarinor.communitynative.model.PlateDetailModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.presenters.PlatePresenter;
import com.quarinor.communitynative.presenters.interfaces.PlateListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PlateListFragment extends BaseFragment implements PlateListener {
    /**
     * -1 means all-plates mode; any other value is the user whose followed plates are listed, and
     * it also decides whether NodeAdapter may show follow badges.
     */
    private int userId = -1;
    private String title = "";
    private PlatePresenter platePresenter;
    private PlateAdapter adapter;
    private ListView listView;
    private LinearLayout noPostLayout;
    private TextView mNoPostTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_plate_list, container, false);
        return init(view);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so coming back from another page refreshes the list;
        // platePresenter must already have been created by initWorkers.
        super.onResume();
        if (userId == -1) {
            platePresenter.getPlateList();
        } else {
            platePresenter.getFollowedPlateList(userId);
        }
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        // Bundle.getInt returns 0 when "user_id" is absent, so a bundle without that key gives
        // followed mode for user 0; with no bundle at all, userId stays -1.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("user_id");
            title = bundle.getString("title");
        }

        // Only all-plates mode shows the right-hand followed-plates button; followed mode shows
        // the passed title and no right button.
        if (userId == -1) {
            mTitleTextView.setText(CommonUtils.getString(R.string.plate_list));
            mRightTextView.setText(CommonUtils.getString(R.string.my_follow_plate));
            mRightTextView.setTextSize(12);
            mRightTextView.setVisibility(View.VISIBLE);
        } else {
            mTitleTextView.setText(title);
        }

        noPostLayout = (LinearLayout) contentView.findViewById(R.id.no_post_layout);
        mNoPostTextView = (TextView) contentView.findViewById(R.id.no_post_text);
        // The empty-state text is the no-followed-plate message in both modes.
        mNoPostTextView.setText(R.string.no_followed_plate);
        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new PlateAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Created here because onResume uses it; the presenter reports back to this fragment
        // through PlateListener, and the loading indicator stays up until one of those callbacks
        // calls loaded().
        platePresenter = new PlatePresenter(this);
        loading(R.string.loading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.tv_actionbar_right) {
            // With no community user name, the user goes to the nickname page first; otherwise
            // this same fragment is reopened with the user's own id, which switches it to followed
            // mode.
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", CookieUtils.getInstance().getCommunityUserId());
                bundle.putString("title", CommonUtils.getString(R.string.my_follow_plate));
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_PLATE_LIST, bundle);
            }
        }
    }

    @Override
    public void getMorePlatesOk(List<PlateClassificationModel> data) {
        loaded();
        // Null or empty data shows the empty layout and clears the rows the adapter had
        // before.
        if (data == null || data.size() == 0) {
            noPostLayout.setVisibility(View.VISIBLE);
            adapter.setData(new ArrayList<PlateClassificationModel>());
        } else {
            noPostLayout.setVisibility(View.GONE);
            adapter.setData(data);
        }
    }

    @Override
    public void getMorePlatesError(String error) {
        loaded();
        CommonUtils.showToast(getContext(), error);
    }

    /**
     * The detail, post and follow callbacks of PlateListener have no use in this list and do
     * nothing.
     */
    @Override
    public void getDetailOk(boolean hasMore, boolean isLoadMore, int old_sp, PlateDetailModel plateDetailModel) {

    }

    @Override
    public void getDetailError(String error) {

    }

    @Override
    public void getMorePostOK(boolean hasMore, boolean isLoadMore, int old_sp, PostModel postModel) {

    }

    @Override
    public void getMorePostFail(String error) {

    }

    @Override
    public void followPlateOk(String response) {

    }

    @Override
    public void followPlateFail(String error) {

    }

    /**
     * Outer adapter with one row per category; it keeps its own list, so later changes to a list
     * the caller passed in do not reach it until setData is called again.
     */
    private class PlateAdapter extends BaseAdapter {
        List<PlateClassificationModel> data = new ArrayList<>();

        /**
         * Clears before adding, so each call replaces all rows; data must be non-null, which
         * getMorePlatesOk ensures by passing an empty list instead.
         */
        public void setData(List<PlateClassificationModel> data) {
            this.data.clear();
            this.data.addAll(data);
            PlateAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable ids come from the model.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows reuse the Holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_plate_page, null);
                holder = new Holder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.plateList = (ListView) convertView.findViewById(R.id.sub_plate_list);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            PlateClassificationModel model = data.get(position);

            holder.titleText.setText(model.getName());

            // A new NodeAdapter is made on every bind because a recycled row may still show
            // another category's nodes. Its height is then set from the new content, so every node
            // shows and the inner list never scrolls.
            holder.plateList.setAdapter(new NodeAdapter(model.getNodes()));
            setListViewHeightBasedOnChildren(holder.plateList);
            holder.plateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The node comes from the inner list's adapter, and position here is the index
                    // inside that category, not the outer row's position.
                    PlateClassificationModel.Node node = (PlateClassificationModel.Node) parent.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", node.getDetailUrl());
                    bundle.putInt("id", node.getId());
                    bundle.putString("name", node.getName());
                    bundle.putString("description", node.getDescription());
                    bundle.putInt("show", node.getIsShow());
                    CommonUtils.gotoFragment(getActivity(), CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                }
            });
            return convertView;
        }

        class Holder {
            TextView titleText;
            ListView plateList;
        }
    }

    /**
     * Inner adapter over one category's nodes; the constructor copies the list, so a null nodes
     * list would throw from addAll.
     */
    private class NodeAdapter extends BaseAdapter {

        List<PlateClassificationModel.Node> data = new ArrayList<>();

        public NodeAdapter(List<PlateClassificationModel.Node> data) {
            this.data.addAll(data);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_plate_node, null);
                holder = new Holder();
                holder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
                holder.followImage = (ImageView) convertView.findViewById(R.id.icon_follow);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final PlateClassificationModel.Node node = data.get(position);
            ImageUtil.loadImage(getContext(), node.getIconList(), holder.iconImage, -1);

            // The follow badge appears only in all-plates mode, and only when the node's followed
            // value equals "followed" ignoring case; in followed mode it is always hidden.
            if (userId == -1 && "followed".equalsIgnoreCase(node.getFollowed())) {
                holder.followImage.setVisibility(View.VISIBLE);
            } else {
                holder.followImage.setVisibility(View.GONE);
            }

            return convertView;
        }

        class Holder {
            ImageView iconImage;
            ImageView followImage;
        }
    }

    /**
     * Sizes a ListView so all its items show at once. Each item view is built, measured with
     * measure(0, 0), which is an UNSPECIFIED spec that lets the view take its natural size, and
     * the heights are summed. Dividers sit only between items, hence count - 1: three items of
     * 120px with a 2px divider give 360 + 2 * 2 = 364px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter inflate a new view each time, so this costs one
            // inflation per item on every bind.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
