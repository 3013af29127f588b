/*
 * Lists the top-level sections passed in the "sections" argument. Picking a type-1 section with
 * sub-nodes replaces this screen with SubSectionFragment, handing over the sub-nodes, its name as
 * title, and the full section list so that the back step there can rebuild this screen. A type-1
 * section without sub-nodes posts a SectionIdEvent with its id and name on the default EventBus
 * and leaves the screen.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SectionAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.SectionIdEvent;
import com.quarinor.communitynative.model.SectionBean;
import com.quarinor.communitynative.utils.FragmentUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ArrayList<SectionBean> sectionBeanList = new ArrayList<>();
    private SectionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_section, container, false));
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mListView = rootView.findViewById(R.id.lv_section);

    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // mTitleTextView comes from BaseFragment, so it is used only after super.initWorkers.
        mTitleTextView.setText(R.string.section_type);
        // The argument must be an ArrayList of SectionBean stored under "sections"; the same list
        // backs the adapter and onItemClick.
        sectionBeanList = (ArrayList<SectionBean>) (getArguments().getSerializable("sections"));
        adapter = new SectionAdapter(getContext(), sectionBeanList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionBean sectionBean = sectionBeanList.get(position);
        // Sections of any type other than 1 do nothing when clicked.
        if (sectionBean.getType() == 1) {
            if (sectionBean.getSubNodes() != null && sectionBean.getSubNodes().size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("title", sectionBean.getName());
                bundle.putSerializable("subsections", (ArrayList) sectionBean
                        .getSubNodes());
                bundle.putSerializable("sections", sectionBeanList);
                // The bundle carries no "fromEdit" flag, so the sub-screen's back step rebuilds
                // this fragment from "sections".
                FragmentUtils.replaceF(getActivity(), R.id.rootView, this, new SubSectionFragment(
                        ), bundle);

            } else {
                EventBus.getDefault().post(new SectionIdEvent(sectionBean.getId(), sectionBean
                        .getName()));
                FragmentUtils.exitF(getActivity());
            }
        }
    }

    /**
     * Only the back icon is handled here; it leaves the screen without posting a choice.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        }
    }

}
