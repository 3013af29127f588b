/*
 * Presents a list of OptionItem entries in a PopupWindow near an anchor view and reports the
 * clicked index. The view itself only hosts setup: initView inflates a separate list layout with
 * its adapter, and show creates the PopupWindow around it on first call and reuses it afterwards.
 * computePosition places the popup against the right screen edge, below the anchor or above it
 * when there is too little room. An item click or the back key dismisses the popup.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.OptionAdapter;
import com.quarinor.zlapp.models.custom.OptionItem;
import com.quarinor.zlapp.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/*
  popup list of options shown next to an anchor view
 */
public class OptionPopupView extends RelativeLayout {
    /**
     * The same list object is handed to the adapter, so setOptions changes its contents in place
     * and never replaces it.
     */
    private List<OptionItem> items = new ArrayList<>();
    private OptionAdapter adapter;
    private ListView listView;
    private OnOptionSelectedListener optionSelectedListener;
    private View contentView;
    private PopupWindow popupWindow;

    public OptionPopupView(Context context) {
        super(context);
        initView();
    }

    public OptionPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OptionPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflated without a parent; it becomes the PopupWindow's content in show, not a child
            // of this layout.
            contentView = inflater.inflate(R.layout.layout_listview_popup, null);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            listView = (ListView) contentView.findViewById(R.id.lv_options);
            adapter = new OptionAdapter(getContext(), items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Dismisses first, then reports the clicked position, and only while the popup
                    // is showing.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        if (optionSelectedListener != null)
                            optionSelectedListener.onOptionSelected(position);
                    }
                }
            });
        }
    }

    public void setOptions(List<OptionItem> options) {
        items.clear();
        items.addAll(options);
    }

    public void show(View view) {
        // Created once and reused, so the width, focus and key handling are set up only on the
        // first show.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView,
                    DeviceUtils.dpToPx(getContext(), 85f),
                    android.app.ActionBar.LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside touchable lets a touch outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // make the elements outside the pop-up window,the click can Pop-up disappeared
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // The back key on the focused content dismisses the popup and consumes the event;
            // other keys pass through.
            contentView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean isHandled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        isHandled = true;
                    }
                    return isHandled;
                }
            });
        }
        int[] location = computePosition(view, contentView);
        // Fixed pixel shift applied after computePosition, moving the popup left and up.
        location[0] -= 32;
        location[1] -= 30;
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    /**
     * Returns the popup's top-left screen position: x aligns the popup's right edge with the
     * screen's, and y sits just below the anchor unless the space under it is smaller than the
     * popup height.
     */
    private static int[] computePosition(View anchor, View view) {
        int[] result = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int screenHeight = DeviceUtils.getScreenHeight(anchor.getContext());
        int screenWidth = DeviceUtils.getScreenWidth(anchor.getContext());
        // Measure specs of 0 are UNSPECIFIED, so the content is measured at its natural size
        // before it is shown.
        view.measure(0, 0);
        int viewHeight = view.getMeasuredHeight();
        int viewWidth = view.getMeasuredWidth();
        // E.g. screen height 1920, anchor top 1700 and height 100 leave 120px, less than a 300px
        // popup, so y becomes 1700 - 300 = 1400.
        boolean isShow = screenHeight - location[1] - anchorHeight < viewHeight;//not enough room below the anchor, so show above it
        if (isShow) {
            result[0] = screenWidth - viewWidth;
            result[1] = location[1] - viewHeight;
        } else {
            result[0] = screenWidth - viewWidth;
            result[1] = location[1] + anchorHeight;
        }
        return result;
    }

    public void setOnOptionItemClickListener(OnOptionSelectedListener optionSelectedListener) {
        this.optionSelectedListener = optionSelectedListener;
    }

    public interface OnOptionSelectedListener {
        public void onOptionSelected(int index);
    }
}
