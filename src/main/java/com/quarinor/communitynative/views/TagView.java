/*
 * Builds a vertical list of tag groups, each a title followed by a TagGridView of that group's
 * tags, and tracks which tags are selected. setTagTypes creates the views and one TagAdapter per
 * group, collected in mTagAdapters so a change in one grid can refresh all of them. Selection
 * lives in the TagModel objects themselves: taps change them and report the tapped tag through
 * ChooseTagListener, and tagChanged lets the caller set a selection by id. Tapping the outer
 * layout asks the listener to hide the view.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.TagAdapter;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {
  private List<TagTypeModel> mTagTypeModel = new ArrayList<>();
  private LinearLayout mTagLayout;
  private LinearLayout mParentLayout;
  private ChooseTagListener mChooseTagListener;
  /**
   * Number of tags selected by taps in multi-choice mode; only read when maxChosenCount is not 1.
   */
  private int currentChosenCount = 0;
  private List<TagAdapter> mTagAdapters = new ArrayList<>();

  public TagView(Context context) {
    this(context, null);
  }

  public TagView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(LinearLayout.VERTICAL);
    setBackgroundColor(getContext().getResources().getColor(R.color.bg_tag_view));
    inflate(getContext(), R.layout.view_tag, this);
    mTagLayout = (LinearLayout) findViewById(R.id.ll_tag);
    mParentLayout = (LinearLayout) findViewById(R.id.ll_layout);
    mParentLayout.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (mChooseTagListener != null) {
          mChooseTagListener.hideTagView();
        }
      }
    });
  }

  public void setChooseTagListener(ChooseTagListener mChooseTagListener) {
    this.mChooseTagListener = mChooseTagListener;
  }

  /**
   * With maxChosenCount 1 the view is a single choice that hides after each tap; otherwise tags
   * toggle until maxChosenCount are selected. The given list is kept, not copied, so the inserted
   * default group also appears in the caller's list.
   */
  public void setTagTypes(List<TagTypeModel> tagTypes, final int maxChosenCount) {
    mTagTypeModel = tagTypes;
    boolean isFirst = true;
    // For single choice, a group holding one preselected "all tags" entry with id -1 is put first.
    // Clearing a selection falls back to this entry at index 0 of group 0.
    if (maxChosenCount == 1) {
      List<TagTypeModel.TagModel> tagModelList = new ArrayList<>();
      TagTypeModel.TagModel tagModel0 = new TagTypeModel.TagModel(-1, "全部标签");
      tagModel0.setSelected(true);
      tagModelList.add(tagModel0);
      TagTypeModel typeModel = new TagTypeModel("默认标签", -1, tagModelList);
      mTagTypeModel.add(0, typeModel);
    }

    for (final TagTypeModel model : mTagTypeModel) {
      View tagTitle = inflate(getContext(), R.layout.layout_main_tag, null);
      TextView tv_tag = (TextView) tagTitle.findViewById(R.id.tv_tag);

      tv_tag.setText(model.getDisplayName());
      LayoutParams params_tag =
          new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // Only the first title gets the extra top margin.
      if (isFirst) {
        params_tag.topMargin = CommonUtils.dip2px(getContext(), 21);
        isFirst = false;
      }
      params_tag.bottomMargin = CommonUtils.dip2px(getContext(), 10);
      mTagLayout.addView(tagTitle, params_tag);

      View tagView = inflate(getContext(), R.layout.layout_subtags, null);
      final TagGridView gv = (TagGridView) tagView.findViewById(R.id.gv);

      final TagAdapter tagAdapter = new TagAdapter(getContext(), model.getTags());
      gv.setAdapter(tagAdapter);

      mTagAdapters.add(tagAdapter);
      gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Single choice: tapping the selected tag clears it and reselects the "all tags" entry.
          // Tapping another tag first clears every tag in every group, so exactly one stays
          // selected. Both paths refresh all grids, hide this view and report the new selection.
          if (maxChosenCount == 1) {
            if (model.getTags().get(position).isSelected()) {
              model.getTags().get(position).setSelected(false);
              mTagTypeModel.get(0).getTags().get(0).setSelected(true);
              for (TagAdapter adapter : mTagAdapters) {
                adapter.notifyDataSetChanged();
              }
              setVisibility(GONE);
              if (mChooseTagListener != null) {
                mChooseTagListener.chooseTag(mTagTypeModel.get(0).getTags().get(0));
              }
            } else {
              for (TagTypeModel typeModel : mTagTypeModel) {
                for (TagTypeModel.TagModel tagModel : typeModel.getTags()) {
                  tagModel.setSelected(false);
                }
              }
              model.getTags().get(position).setSelected(true);
              for (TagAdapter adapter : mTagAdapters) {
                adapter.notifyDataSetChanged();
              }
              setVisibility(GONE);
              if (mChooseTagListener != null) {
                mChooseTagListener.chooseTag(model.getTags().get(position));
              }
            }
          } else {
            // Multi choice example: with maxChosenCount 3 and three tags selected, tapping a
            // selected tag drops the count to 2. Tapping an unselected one only shows a toast and
            // changes nothing.
            if (model.getTags().get(position).isSelected()) {
              currentChosenCount--;
            } else {
              if (currentChosenCount >= maxChosenCount) {
                CommonUtils.showToast(getContext(), "最多选择" + maxChosenCount + "个标签哦~");
                return;
              }
              currentChosenCount++;
            }
            model.getTags()
                .get(position)
                .setSelected(!model.getTags().get(position).isSelected());
            // Only this group's tags change in this mode, so only its adapter is refreshed.
            tagAdapter.notifyDataSetChanged();
            if (mChooseTagListener != null) {
              mChooseTagListener.chooseTag(model.getTags().get(position));
            }
          }
        }
      });
      LayoutParams params_gv =
          new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params_gv.leftMargin = CommonUtils.dip2px(getContext(), 16);
      params_gv.rightMargin = CommonUtils.dip2px(getContext(), 16);
      params_gv.bottomMargin = CommonUtils.dip2px(getContext(), 16);
      mTagLayout.addView(tagView, params_gv);
    }
  }

  /**
   * Selects every tag whose id equals newTagId and clears all others across all groups, without
   * changing currentChosenCount or calling the listener. An id that matches nothing leaves every
   * tag cleared.
   */
  public void tagChanged(int newTagId) {
    for (TagTypeModel tagTypeModel : mTagTypeModel) {
      for (TagTypeModel.TagModel tagModel : tagTypeModel.getTags()) {
        if (newTagId == tagModel.getId()) {
          tagModel.setSelected(true);
        } else {
          tagModel.setSelected(false);
        }
      }
    }
    for (TagAdapter adapter : mTagAdapters) {
      adapter.notifyDataSetChanged();
    }
  }

  public interface ChooseTagListener {
    void chooseTag(TagTypeModel.TagModel tagModel);

    void hideTagView();
  }
}
