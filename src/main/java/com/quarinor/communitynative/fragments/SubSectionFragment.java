/*
 * Lists the sub-sections of one section, taken from the "subsections" argument with the section
 * name as title. Choosing one posts a SectionIdEvent with the sub-node's id and a "title-name"
 * label on the default EventBus, then leaves the screen. The back step depends on the "fromEdit"
 * argument: when set it leaves directly, otherwise it replaces this screen with a new
 * SectionFragment built from the passed "sections" list.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SubSectionAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.SectionIdEvent;
import com.quarinor.communitynative.model.SectionBean;
import com.quarinor.communitynative.model.SectionModel;
import com.quarinor.communitynative.utils.FragmentUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SubSectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ArrayList<SectionModel.SubNode> subNodeList = new ArrayList<>();
    private ArrayList<SectionBean> sectionBeanList = new ArrayList<>();
    private SubSectionAdapter adapter;
    /**
     * Read from the "fromEdit" argument; Bundle.getBoolean gives false when the key is absent, as
     * when SectionFragment opens this screen.
     */
    private boolean isFromEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_subsection, container, false));
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mListView = rootView.findViewById(R.id.lv_section);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        Bundle bundle = getArguments();
        subNodeList = (ArrayList<SectionModel.SubNode>) bundle.getSerializable("subsections");
        sectionBeanList = (ArrayList<SectionBean>) bundle.getSerializable("sections");
        isFromEdit = bundle.getBoolean("fromEdit");
        // The title is the parent section's name, and onItemClick reads it back from the view to
        // build the label.
        mTitleTextView.setText(bundle.getString("title"));
        adapter = new SubSectionAdapter(getContext(), subNodeList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionModel.SubNode subNode = subNodeList.get(position);
        // The label joins the title and the sub-node name with a dash, for example "Games" and
        // "News" give "Games-News".
        EventBus.getDefault().post(new SectionIdEvent(subNode.getId(), mTitleTextView
                .getText() + "-" + subNode.getName()));
        FragmentUtils.exitF(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * Without fromEdit, the section list is handed back so that SectionFragment can show it again
     * in place of this screen.
     */
    public void onBackPressed() {
        if (isFromEdit) {
            FragmentUtils.exitF(getActivity());
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("sections", sectionBeanList);
            FragmentUtils.replaceF(getActivity(), R.id.rootView, this, new SectionFragment(),
                    bundle);
        }
    }
}
