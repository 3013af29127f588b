/*
 * Abstract activity that places a subclass's view inside a shared layout with a title bar, a
 * right-hand title, a divider line and a back button. onCreate inflates the base layout and
 * inserts createContentView() into the content container. Only after that does it look up the
 * title widgets and style them from WskCS.getUIConfig(), so createContentView runs while tvTitle
 * and titleBar are still unset. The back button hides the soft keyboard before finishing.
 */
package com.torretro.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.wskcss.R;
import com.torretro.wskcss.WskCS;

/**
 * 标题栏和"返回"按钮
 */
public abstract class SampleBaseActivity extends BaseActivity {

    public TextView tvTitle;
    public TextView tvTitleRight;
    private ImageView ivBack;
    public View titleBar;
    private View vTitleLine;
    private ViewGroup vgContent;


    //创建content,并且重写父类的onCreat()方法
    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wskcss_activity_base);
        vgContent = (ViewGroup) findViewById(R.id.ll_content);
        vgContent.addView(createContentView());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title starts as the activity title, and the right-hand title stays hidden until a
        // subclass shows it.
        tvTitle.setText(getTitle());
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvTitleRight.setVisibility(View.GONE);
        titleBar = findViewById(R.id.v_title_bar);
        vTitleLine = findViewById(R.id.v_title_line);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod();
                finish();
            }
        });
        config();
    }


    private void config() {
        // A drawable id of 0 means no icon is configured, so the layout's own back icon is kept.
        if (WskCS.getUIConfig().getBackIconDrweableId() != 0) {
            ivBack.setImageResource(WskCS.getUIConfig().getBackIconDrweableId());
        }
        titleBar.setBackgroundColor(WskCS.getUIConfig().getTitlebarBgColor());
        // On KitKat and later the first call also makes the status bar translucent.
        setStatusBgColor(WskCS.getUIConfig().getStatusbarColor());
        tvTitle.setTextColor(WskCS.getUIConfig().getTitleColor());
        tvTitleRight.setTextColor(WskCS.getUIConfig().getTitleRightColor());
        vTitleLine.setVisibility(WskCS.getUIConfig().isShowTitleLine() ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏输入法
     */
    public void closeInputMethod() {
        // peekDecorView is null before the decor exists, and the token is null while the view is
        // detached; in either case there is no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


}
