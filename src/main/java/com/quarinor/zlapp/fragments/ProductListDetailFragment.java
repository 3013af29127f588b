/*
 * Lists the sub-types passed in "subTypes" under a fixed title. Tapping one posts a UrlEvent built
 * as "title-subType" and pops two fragments, returning past the list that opened this one.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ProductTypeAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.UrlEvent;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProductListDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private List<String> subTypes = new ArrayList<>();
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_list_view, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        listView = (ListView) rootView.findViewById(R.id.product_listview);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arg = getArguments();
        // Without arguments subTypes stays an empty list and title stays null. With arguments but
        // no "subTypes" key, getStringArrayList gives null to the adapter.
        if (arg != null) {
            title = arg.getString("title");
            subTypes = arg.getStringArrayList("subTypes");
        }
        titleView.setText(R.string.type);
        ProductTypeAdapter adapter = new ProductTypeAdapter(getContext(), subTypes);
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
        // For title "A" and sub-type "B" this gives "A-B"; a missing title gives "null-B".
        String url = String.format("%s-%s", title, subTypes.get(position));
        EventBus.getDefault().post(new UrlEvent(url));
        FragmentStackUtils.popFragments(getActivity(), R.id.rootView, 2);//后退两层
    }
}
