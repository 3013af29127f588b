/*
 * Shows one user's posts in a ListView, with an empty-state layout and an optional end-of-list
 * footer, and is filled from outside through setUserInfo, setListData and addData. The parent
 * calls setListData for a first page, addData for later pages or with null after a failed request,
 * and showEndLayout or hideEndLayout once it knows whether more pages exist. The inner adapter
 * reads the shared data list directly, draws each post's title, plate, relative time, counts and
 * status icon, and opens the plate screen on taps. Row taps open the thread screen.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.views.BottomEndView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPostStateFragment extends BaseFragment {

    private ListView mListView;
    private TextView mEmptyTextView;
    private LinearLayout mEmptyLayout;
    /**
     * Backing list shared by the adapter and the row click listener; null entries are dropped
     * before they get here.
     */
    private List<PostModel.Data> data=new ArrayList<>();
    private MyPostAdapter mAdapter;
    private BottomEndView mBottomEndView;
    /**
     * -1 means setUserInfo has not applied its first id yet.
     */
    private int userId=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        mListView=view.findViewById(R.id.listview);
        mAdapter=new MyPostAdapter();
        mListView.setAdapter(mAdapter);
        mEmptyTextView=view.findViewById(R.id.empty_tip);
        ImageView emptyImageView=view.findViewById(R.id.empty);
        emptyImageView.setImageResource(R.mipmap.empty_nothing);
        mEmptyLayout=view.findViewById(R.id.empty_post_layout);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past data.size() belong to the footer row, and status -3 posts
                // (drawn with the deleted icon) do not open; nodeName is added only when the node
                // has a non-empty name.
                if(i < data.size() && data.get(i).getStatus() != -3){
                    Bundle bundle=new Bundle();
                    if(data.get(i).getNode() != null){
                        if(!TextUtils.isEmpty(data.get(i).getNode().getName())){
                            bundle.putString("nodeName",data.get(i).getNode().getName());
                        }
                    }
                    bundle.putInt("id",data.get(i).getId());
                    gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL,bundle);
                }
            }
        });

        // Created once so showEndLayout and hideEndLayout add and remove the same instance.
        mBottomEndView=new BottomEndView(getContext());
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
    }


    /**
     * The footer-count check keeps at most one end footer attached, however often the parent calls
     * this.
     */
    public void showEndLayout(){
        if(mListView.getFooterViewsCount() == 0){
            mListView.addFooterView(mBottomEndView);
        }
    }
    public void hideEndLayout(){
        if(mListView.getFooterViewsCount()>0){
            mListView.removeFooterView(mBottomEndView);
        }
    }
    /**
     * Only the first call takes effect, so the empty-state text is picked once: one string when
     * the id is the logged-in user's, another otherwise.
     */
    public void setUserInfo(int userId){
        if(this.userId == -1){
            this.userId=userId;
            if(userId == CookieUtils.getInstance().getCommunityUserId()){
                mEmptyTextView.setText(R.string.center_no_mypost);
            }else{
                mEmptyTextView.setText(R.string.center_no_post);
            }
        }
    }
    /**
     * The old rows are cleared first, so a null or empty list always ends in the empty layout with
     * the footer removed; otherwise every non-null item is copied in and the list is shown.
     */
    public void setListData(List<PostModel.Data> list) {
        this.data.clear();
        if ((list == null || list.size() == 0) && this.data.size() == 0) {
            mAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            hideEndLayout();
        } else if (list != null) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            for (PostModel.Data data : list) {
                if (data != null) {
                    this.data.add(data);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Unlike setListData this keeps existing rows: a null or empty page changes nothing when rows
     * exist, and shows the empty layout only when there are none.
     */
    public void addData(List<PostModel.Data> list){
        if((list == null || list.size() ==0) && this.data.size() ==0){
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            hideEndLayout();
        }else if(list != null && list.size() != 0){
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            for (PostModel.Data data : list) {
                if (data != null) {
                    this.data.add(data);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    private class MyPostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup viewGroup) {
            Holder holder;
            // Held final so the plate click listener set below captures this row's post.
            final PostModel.Data itemData=data.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_state_post,viewGroup,false);
                holder=new Holder();
                holder.mTitleTextView=convertView.findViewById(R.id.title);
                holder.mPlateTextView=convertView.findViewById(R.id.plate);
                holder.mTimeTextView=convertView.findViewById(R.id.time);
                holder.mReadTextView=convertView.findViewById(R.id.read_number);
                holder.mCommentTextView=convertView.findViewById(R.id.comment_number);
                holder.mDeletedImageView=convertView.findViewById(R.id.deleted);
                holder.mStateImageView=convertView.findViewById(R.id.state);
                holder.mLineView=convertView.findViewById(R.id.bottom_line);

                convertView.setTag(holder);
            }else {
                holder=(Holder) convertView.getTag();
            }
            // bound on every call so a recycled row opens its current post's plate
            holder.mPlateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle=new Bundle();
                    bundle.putString("url", URIConsts.PLATE_LIST_URL+"/"+itemData.getNodeId());
                    // The plate screen gets a list URL built as PLATE_LIST_URL + "/" + nodeId,
                    // plus the node id parsed as an int and the node name.
                    bundle.putInt("id", Integer.parseInt(itemData.getNodeId()));
                    bundle.putString("name",itemData.getNode().getName());
                    CommonUtils.gotoFragment(getContext(),CommunityDelegateActivity.F_PLATE_DETAIL,bundle);
                }
            });

            holder.mTitleTextView.setText(itemData.getTitle());
            holder.mPlateTextView.setText(itemData.getNode().getName());
            holder.mTimeTextView.setText(formatTime(itemData.getCreatedAt()));
            holder.mReadTextView.setText(itemData.getViewCount());
            holder.mCommentTextView.setText(itemData.getReplyCount());
            // Every branch sets the title colour and both icons, because a recycled row may still
            // show another post's status.
            if(itemData.getStatus() == -3){
                holder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.warm_grey));
                holder.mDeletedImageView.setVisibility(View.VISIBLE);
                holder.mDeletedImageView.setImageResource(R.mipmap.shanchu);
                holder.mStateImageView.setVisibility(View.GONE);
            }else if(itemData.getStatus() == -2){
                holder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.black));
                holder.mDeletedImageView.setVisibility(View.GONE);
                holder.mStateImageView.setVisibility(View.VISIBLE);
                holder.mStateImageView.setImageResource(R.mipmap.shenhezhong);
            }else if(itemData.getStatus() == -1){
                holder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.black));
                holder.mDeletedImageView.setVisibility(View.GONE);
                holder.mStateImageView.setVisibility(View.VISIBLE);
                holder.mStateImageView.setImageResource(R.mipmap.weitongugo);
            }else{
                holder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.black));
                holder.mStateImageView.setVisibility(View.GONE);
                holder.mDeletedImageView.setVisibility(View.GONE);
            }

            // The last row hides its divider line.
            if((data.size()-1)==position){
                holder.mLineView.setVisibility(View.GONE);
            }else {
                holder.mLineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Turns a creation time into a short relative label by comparing fixed positions of
         * "yyyy-MM-dd HH:mm" strings; if parsing fails, the trimmed raw text is compared as is.
         */
        private String formatTime(String time){

            if(TextUtils.isEmpty(time)){
                return "";
            }
            String presentTime=time.trim();
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

            try {
                presentTime=dateFormat.format(dateFormat.parse(time.trim()));
            }  catch (Exception e) {
                e.printStackTrace();
            }

            String currentTime=dateFormat.format(new Date());
            // Same day and same hour: a post at 14:50 seen at 14:58 gives 8 minutes, and a current
            // minute not after the post's gives the one-minute label.
            if(currentTime.substring(0,10).equals(presentTime.substring(0,10))){//同一天
                int presentH=Integer.parseInt(presentTime.substring(11,13));
                int currentH=Integer.parseInt(currentTime.substring(11,13));
                if(currentH == presentH){
                    int presentM=Integer.parseInt(presentTime.substring(14));
                    int currentM=Integer.parseInt(currentTime.substring(14));
                    if(currentM <= presentM){
                        return "1分钟前";
                    }else
                        if(currentM >presentM){
                            return (currentM-presentM)+"分钟前";
                        }
                } else if(currentH- presentH == 1){
                    int presentM=Integer.parseInt(presentTime.substring(14));
                    int currentM=Integer.parseInt(currentTime.substring(14));
                    if(currentM < presentM){
                        return (currentM+60-presentM)+"分钟前";
                    }
                }
                // Other times on the same day show just "HH:mm".
                return presentTime.substring(11);
            }else if(currentTime.substring(0,4).equals(presentTime.substring(0,4))){//同一年
                // Same year shows "MM-dd HH:mm" without the year, and an older year returns the
                // input string unchanged.
                return presentTime.substring(5);
            }else{
                return time;
            }
        }




        /**
         * View lookups cached in the row's tag so recycled rows skip findViewById.
         */
        class Holder{
            TextView mTitleTextView;
            TextView mPlateTextView;
            TextView mTimeTextView;
            TextView mReadTextView;
            TextView mCommentTextView;
            ImageView mDeletedImageView;
            View mLineView;
            ImageView mStateImageView;
        }
    }
}
