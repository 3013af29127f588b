/*
 * Lists saved search strings from SearchHistoryDao, using the expert records when setSearchExpert
 * was called before the views were built and the general records otherwise. Tapping a row hands
 * its string to the OnItemSelectedListener. The row's delete icon removes that one record from the
 * store and from the list, and the clear layout wipes every record. The list is reloaded in
 * initViews, initWorkers and each time the fragment becomes visible. The adapter reads the data
 * field on every call, so replacing the reference and calling notifyDataSetChanged shows the new
 * list. The clear layout is hidden whenever the list is empty.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.db.historyrecord.SearchHistoryDao;

import java.util.List;

public class SearchHistoryFragment extends BaseFragment {

    public interface OnItemSelectedListener {
        public void onItemSelected(String record);
    }

    private ListView listView;
    private RelativeLayout clearLayout;
    private HistoryRecordAdapter adapter;
    private List<String> data;
    private OnItemSelectedListener listener;
    /**
     * Chooses between the expert and general record sets for every DAO call. It can only be
     * switched on, and it has to be set before initViews to affect the first load.
     */
    private boolean searchExpert = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.listView_history);
        clearLayout = (RelativeLayout) v.findViewById(R.id.clear_layout);
        // data is loaded before the adapter exists, so getCount never sees a null list.
        if (searchExpert) {
            data = SearchHistoryDao.getInstance().queryMatchedExpertRecords();
        } else {
            data = SearchHistoryDao.getInstance().queryMatchedRecords();
        }
        adapter = new HistoryRecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a listener is set. The position indexes data directly.
                if (listener != null) {
                    String s = data.get(position);
                    listener.onItemSelected(s);
                }
            }
        });
    }

    /**
     * A null adapter means the views are not built yet, and initViews/initWorkers will do the
     * loading. After that, every return to visibility reloads from the DAO, so records saved
     * elsewhere appear.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (adapter != null) {
                if (searchExpert) {
                    data = SearchHistoryDao.getInstance().queryMatchedExpertRecords();
                } else {
                    data = SearchHistoryDao.getInstance().queryMatchedRecords();
                }
                adapter.notifyDataSetChanged();
                if (data.size() == 0) {
                    clearLayout.setVisibility(View.GONE);
                } else {
                    clearLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads the records again and wires the clear action, which uses clearLayout found in
     * initViews.
     */
    @Override
    protected void initWorkers() {
        super.initWorkers();
        if (searchExpert) {
            data = SearchHistoryDao.getInstance().queryMatchedExpertRecords();
        } else {
            data = SearchHistoryDao.getInstance().queryMatchedRecords();
        }
        adapter.notifyDataSetChanged();
        if (data.size() == 0) {
            clearLayout.setVisibility(View.GONE);
        } else {
            clearLayout.setVisibility(View.VISIBLE);
        }
        clearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the stored records and the in-memory list are cleared. The list returned by
                // the DAO must be mutable for data.clear and data.remove to work.
                if (searchExpert) {
                    SearchHistoryDao.getInstance().clearExpert();
                } else {
                    SearchHistoryDao.getInstance().clear();
                }
                data.clear();
                adapter.notifyDataSetChanged();
                clearLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSearchExpert() {
        searchExpert = true;
    }

    private class HistoryRecordAdapter extends BaseAdapter {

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
            // The row position is used as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // The delete listener is created once per inflated row. Recycled rows show different
            // positions, so the listener reads the position from the icon's tag at click time.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_history_search, parent, false);
                holder = new Holder();
                holder.mRecordView = (TextView) convertView.findViewById(R.id.record);
                holder.mdelView = (ImageView) convertView.findViewById(R.id.del);
                holder.mdelView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag is refreshed on every bind, so p matches the row currently
                        // shown.
                        final int p = (int) v.getTag();
                        if (searchExpert) {
                            SearchHistoryDao.getInstance().deleteExpert(data.get(p));
                        } else {
                            SearchHistoryDao.getInstance().delete(data.get(p));
                        }
                        // p is a primitive int, so this calls List.remove(int index) and not
                        // remove(Object).
                        data.remove(p);
                        adapter.notifyDataSetChanged();
                        if (data.size() == 0) {
                            clearLayout.setVisibility(View.GONE);
                        } else {
                            clearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.mRecordView.setText(data.get(position));
            holder.mdelView.setTag(position);
            return convertView;
        }

        class Holder {
            TextView mRecordView;
            ImageView mdelView;
        }
    }

}
