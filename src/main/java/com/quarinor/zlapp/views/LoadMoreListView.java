/*
 * A ListView that asks a listener for more rows when scrolled to its end. Each scroll callback
 * checks whether the last item, footer included, is visible. If loading is enabled and no load is
 * running, it sets loading, starts the footer's spinner and calls onLoadMore. The caller must
 * answer with setLoadMoreFinish to allow the next request, or with setNoMoreData to stop requests
 * and show the baseline.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;

/**
 * 自动加载更多的ListView
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

  private OnLoadMoreListener loadMoreListener;
  private LoadMoreFooter footer;
  private boolean loading = false;
  private boolean loadMoreEnabled = false;

  public LoadMoreListView(Context context) {
    super(context);
    // Both constructors do the same setup: scroll listener and footer.
    setOnScrollListener(this);
    footer = new LoadMoreFooter(getContext());
    addFooterView(footer);
  }

  public LoadMoreListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnScrollListener(this);
    footer = new LoadMoreFooter(getContext());
    addFooterView(footer);
  }

  public void setLoadMoreEnable(boolean enable) {
    loadMoreEnabled = enable;
  }
  public void setNoMoreData(){
    loadMoreEnabled =false;
    footer.showBaseline();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    //判断是否滚动到底部
    if (firstVisibleItem + visibleItemCount == totalItemCount && loadMoreEnabled && !loading) {
      footer.showLoading();
      loading = true;
      if (loadMoreListener != null) {
        loadMoreListener.onLoadMore();
      }
    }
  }

  /**
   * 数据加载完成之后调用该方法
   */
  public void setLoadMoreFinish() {
    loading = false;
    footer.hideLoading();
  }

  public void showFooterBaseline() {
    footer.showBaseline();
  }

  public void hideFooterBaseline() {
    footer.hideBaseline();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Hiding the loading state also ends the footer's rotation loop.
    if (footer != null) {
      footer.hideLoading();
    }
  }

  /**
   * 设置加载更多监听器
   */
  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
  }

  /**
   * 加载更多监听接口
   */
  public interface OnLoadMoreListener {
    void onLoadMore();
  }

  /**
   * 底部页脚：正在加载和基线
   */
  private static class LoadMoreFooter extends RelativeLayout {
    private ImageView loadingIcon;
    private RelativeLayout baseline;
    /**
     * Separate from the list's flag; this one only keeps the spinner turning.
     */
    private boolean loading = false;
    @SuppressLint("HandlerLeak") private Handler rotationHandler = new Handler() {
      private int rotation = 0;

      @Override public void handleMessage(Message msg) {
        // Turns the icon 6 degrees per message and, while loading, queues the next message at
        // once, so the spin speed follows how fast the handler's queue drains; clearing loading
        // ends the loop.
        rotation += 6;
        if (rotation >= 360) rotation = 0;
        loadingIcon.setRotation(rotation++);
        if (loading) rotationHandler.sendEmptyMessage(0);
      }
    };

    public LoadMoreFooter(Context context) {
      super(context);
      initView();
    }

    private void initView() {
      View.inflate(getContext(), R.layout.view_footer, this);
      loadingIcon = findViewById(R.id.iv_loading);
      baseline = findViewById(R.id.rl_baseline);
    }

    /**
     * Showing or hiding the baseline also stops the spinner.
     */
    public void showBaseline() {
      baseline.setVisibility(VISIBLE);
      hideLoading();
    }

    public void hideBaseline() {
      baseline.setVisibility(GONE);
      hideLoading();
    }

    public void showLoading() {
      baseline.setVisibility(GONE);
      loadingIcon.setVisibility(VISIBLE);
      loading = true;
      rotationHandler.sendEmptyMessage(0);
    }

    public void hideLoading() {
      loadingIcon.setVisibility(GONE);
      loading = false;
    }
  }

  @Override public boolean performClick() {
    return super.performClick();
  }
}
