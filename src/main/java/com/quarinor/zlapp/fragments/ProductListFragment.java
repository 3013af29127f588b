/*
 * Lists the type strings passed in "types". Tapping one posts a UrlEvent carrying that string
 * unchanged and goes back one screen. The title is set in bindViews, before the data is read.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.TypeListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.UrlEvent;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProductListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private List<String> types = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_list_view, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        titleView.setText(R.string.series);
        listView = (ListView) rootView.findViewById(R.id.product_listview);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arg = getArguments();
        // Without arguments types stays an empty list. If the "types" key is missing, the adapter
        // receives null.
        if (arg != null) {
            types = arg.getStringArrayList("types");
        }
        TypeListAdapter adapter = new TypeListAdapter(getContext(), types);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes types directly, which matches the order the adapter was given.
        EventBus.getDefault().post(new UrlEvent(types.get(position)));
        FragmentStackUtils.goBack(getActivity());
    }
}
