/*
 * Shows a fixed page of text about K codes: the four paragraph views are looked up in bindViews
 * and filled in initData. Two of the paragraphs carry coloured HTML spans.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

public class KCodeIntroduceFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kcode_location_layout, container, false);
        return initView(view);
    }

    /**
     * These are assigned in bindViews, and initData then fills them, so that order must be kept.
     */
    private TextView paragraph1;
    private TextView paragraph2;
    private TextView paragraph3;
    private TextView paragraph4;

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // The ids use a capital "V" (tV_), which must match the layout file.
        paragraph1 = (TextView) v.findViewById(R.id.tV_paragraph1);
        paragraph2 = (TextView) v.findViewById(R.id.tV_paragraph2);
        paragraph3 = (TextView) v.findViewById(R.id.tV_paragraph3);
        paragraph4 = (TextView) v.findViewById(R.id.tV_paragraph4);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("K码特权说明");
        paragraph4.setText("注：K码必须先要在联璧金融App中激活后，才能在K码特权中兑换礼品。");
        // The leading spaces indent this plain-text paragraph. The HTML paragraphs below need
        // entities to get the same indent.
        paragraph1.setText("  当您购买了星辰的路由器产品后，在路由器背后的标签上印有该产品唯一标识的K码，刮开涂层后您将看到K码内容。");
        // Html.fromHtml is needed for the font colour spans. The &#160; entities give a four-space
        // indent that ordinary spaces would lose when the HTML is parsed.
        paragraph2.setText(Html.fromHtml("&#160;&#160;&#160;&#160;该K码可以按照路由器包装内的联璧返现引导小卡片说明，在联璧金融App中进行激活和提现操作<font color='#949494'>（不同路由器产品提现方式不同，请参见星辰官方说明）。</font>"));
        paragraph3.setText(Html.fromHtml("&#160;&#160;&#160;&#160;当您的K码在联璧金融App中成功激活以后，可以到星辰路由App的<font color='#ff8000'>\"K码特权\"</font>中再次兑换星辰为您提供的礼品。"));
    }

    /**
     * Only iv_back leads to navigation; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }
}
