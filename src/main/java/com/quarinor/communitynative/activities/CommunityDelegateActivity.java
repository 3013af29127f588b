/*
 * Shows one community screen by choosing a root fragment from the integer "type" extra of the
 * launching intent and handing it the optional "args" bundle extra. onCreate sets the layout and
 * window format, applies the "status_bar_flag" extra, registers with EventBus, installs the
 * fragment and registers BridgeImpl under "JsInvokeJavaScope". The EventBus registration lasts
 * until onDestroy. Back presses go first to the top fragment: five fragment types run their own
 * back handling, and any other fragment, or no fragment, makes the activity call
 * FragmentUtils.exitF.
 */
package com.quarinor.communitynative.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseActivity;
import com.quarinor.communitynative.fragments.AlbumGridFragment;
import com.quarinor.communitynative.fragments.AnswerDetailFragment;
import com.quarinor.communitynative.fragments.AskQuestionFragment;
import com.quarinor.communitynative.fragments.ChatFragment;
import com.quarinor.communitynative.fragments.CommunityExpericenceFragment;
import com.quarinor.communitynative.fragments.CommunityNickFragment;
import com.quarinor.communitynative.fragments.CommunityUserCenterFragment;
import com.quarinor.communitynative.fragments.EditAnswerFragment;
import com.quarinor.communitynative.fragments.EditArticleFragment;
import com.quarinor.communitynative.fragments.FollowStateFragment;
import com.quarinor.communitynative.fragments.ImageBrowseFragment;
import com.quarinor.communitynative.fragments.IssueFilterFragment;
import com.quarinor.communitynative.fragments.MainPageSearchFragment;
import com.quarinor.communitynative.fragments.MostWatchedListFragment;
import com.quarinor.communitynative.fragments.MyAttentionFragment;
import com.quarinor.communitynative.fragments.MyCollectFragment;
import com.quarinor.communitynative.fragments.MyFansFragment;
import com.quarinor.communitynative.fragments.MyPostAndReplyFragment;
import com.quarinor.communitynative.fragments.PickPhotosFragment;
import com.quarinor.communitynative.fragments.PlateDetailFragment;
import com.quarinor.communitynative.fragments.PlateListFragment;
import com.quarinor.communitynative.fragments.PutQuestionFragment;
import com.quarinor.communitynative.fragments.QuestionDetailFragment;
import com.quarinor.communitynative.fragments.SectionFragment;
import com.quarinor.communitynative.fragments.SubSectionFragment;
import com.quarinor.communitynative.fragments.ThreadDetailFragment;
import com.quarinor.communitynative.jsbridge.BridgeImpl;
import com.quarinor.communitynative.jsbridge.FXJSBridge;
import com.quarinor.communitynative.utils.FragmentUtils;

import org.greenrobot.eventbus.EventBus;

public class CommunityDelegateActivity extends BaseActivity {
    /**
     * The F_ values are what callers put in the "type" extra, for example through
     * CommonUtils.gotoFragment with F_NICK; they run 100 to 122 and each must stay distinct,
     * because each is used as a switch case label.
     */
    public static final int F_EDIT_ARTICLE = 100;
    public static final int F_SECTION = 101;
    public static final int F_PICK_PHOTOS = 102;
    public static final int F_THREAD_DETAIL = 103;
    public static final int F_SEARCH = 104;
    public static final int F_PLATE_LIST = 105;
    public static final int F_PLATE_DETAIL = 106;
    public static final int F_CENTER_FOLLOW = 107;
    public static final int F_CENTER_FANS = 108;
    public static final int F_CENTER_STATE = 109;
    public static final int F_CENTER_EXPERIENCE = 110;
    public static final int F_CENTER_COLLECT = 111;
    public static final int F_CENTER_USER = 112;
    public static final int F_CENTER_FOLLOW_STATE = 113;
    public static final int F_CHAT = 114;
    public static final int F_NICK = 115;
    public static final int F_PIC_LIST = 116;
    public static final int F_MOST_WATCHED_LIST = 117;
    public static final int F_ASK_QUESTION = 118;
    public static final int F_QUESTION_DETAIL = 119;
    public static final int F_ISSUE_LIST = 120;
    public static final int F_PUT_QUESTION = 121;
    public static final int F_ANSWER_DETAIL = 122;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first because every branch of showFragmentsByClassName puts its
        // fragment into R.id.rootView, which comes from this layout.
        setContentView(R.layout.activity_base_community);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The flag is false when there is no intent or the intent lacks the "status_bar_flag"
        // extra.
        initStatusBar(getIntent() != null ? getIntent().getBooleanExtra("status_bar_flag", false) : false);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. Adding or removing one without the other leaves
        // the two lifecycle calls unbalanced.
        EventBus.getDefault().register(this);
        // This runs on every onCreate, whatever savedInstanceState holds.
        showFragmentsByClassName();
        // BridgeImpl is registered by class under this scope name on every onCreate; what the
        // registration does is left to FXJSBridge.
        FXJSBridge.register("JsInvokeJavaScope", BridgeImpl.class);
    }

    /**
     * 根据type加载相应的Fragment
     */
    private void showFragmentsByClassName() {
        if (getIntent() != null) {
            // A missing "type" extra reads as -1, which matches no case, so rootView stays empty;
            // for example type 119 installs QuestionDetailFragment with whatever "args" bundle the
            // intent carries.
            switch (this.getIntent().getIntExtra("type", -1)) {
                case F_EDIT_ARTICLE:
                    // With no "args" extra the fragment gets null as its arguments, otherwise it
                    // gets the bundle.
                    if (getIntent().getBundleExtra("args") == null) {
                        FragmentUtils.setRootF(this, R.id.rootView, new EditArticleFragment(), null);
                    } else {
                        FragmentUtils.setRootF(this, R.id.rootView, new EditArticleFragment(), getIntent().getBundleExtra("args"));
                    }
                    break;
                case F_SECTION:
                    // SectionFragment reads its "sections" list from the "args" bundle.
                    // PICK_PHOTOS, CENTER_EXPERIENCE, NICK, MOST_WATCHED_LIST and PUT_QUESTION
                    // always pass null, so any "args" extra sent with these types is dropped.
                    FragmentUtils.setRootF(this, R.id.rootView, new SectionFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_PICK_PHOTOS:
                    FragmentUtils.setRootF(this, R.id.rootView, new PickPhotosFragment(), null);
                    break;
                case F_THREAD_DETAIL:
                    // getBundleExtra returns null when the intent has no "args" extra, so these
                    // fragments can receive null arguments.
                    FragmentUtils.setRootF(this, R.id.rootView, new ThreadDetailFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_SEARCH:
                    FragmentUtils.setRootF(this, R.id.rootView, new MainPageSearchFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_PLATE_LIST:
                    FragmentUtils.setRootF(this, R.id.rootView, new PlateListFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_PLATE_DETAIL:
                    FragmentUtils.setRootF(this, R.id.rootView, new PlateDetailFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CENTER_FOLLOW:
                    FragmentUtils.setRootF(this, R.id.rootView, new MyAttentionFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CENTER_FANS:
                    FragmentUtils.setRootF(this, R.id.rootView, new MyFansFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CENTER_STATE:
                    FragmentUtils.setRootF(this, R.id.rootView, new MyPostAndReplyFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CENTER_EXPERIENCE:
                    FragmentUtils.setRootF(this, R.id.rootView, new CommunityExpericenceFragment(), null);
                    break;
                case F_CENTER_COLLECT:
                    FragmentUtils.setRootF(this, R.id.rootView, new MyCollectFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CENTER_USER:
                    FragmentUtils.setRootF(this, R.id.rootView, new CommunityUserCenterFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CENTER_FOLLOW_STATE:
                    FragmentUtils.setRootF(this, R.id.rootView, new FollowStateFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_CHAT:
                    FragmentUtils.setRootF(this, R.id.rootView, new ChatFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_NICK:
                    FragmentUtils.setRootF(this, R.id.rootView, new CommunityNickFragment(), null);
                    break;
                case F_PIC_LIST:
                    FragmentUtils.setRootF(this, R.id.rootView, new AlbumGridFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_MOST_WATCHED_LIST:
                    FragmentUtils.setRootF(this, R.id.rootView, new MostWatchedListFragment(), null);
                    break;
                case F_ASK_QUESTION:
                    FragmentUtils.setRootF(this, R.id.rootView, new AskQuestionFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_QUESTION_DETAIL:
                    FragmentUtils.setRootF(this, R.id.rootView, new QuestionDetailFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_ISSUE_LIST:
                    FragmentUtils.setRootF(this, R.id.rootView, new IssueFilterFragment(), getIntent().getBundleExtra("args"));
                    break;
                case F_PUT_QUESTION:
                    FragmentUtils.setRootF(this, R.id.rootView, new PutQuestionFragment(), null);
                    break;
                case F_ANSWER_DETAIL:
                    FragmentUtils.setRootF(this, R.id.rootView, new AnswerDetailFragment(), getIntent().getBundleExtra("args"));
                    break;
                // Unknown type values fall through here and no fragment is shown.
                default:
            }
        }
    }

    /**
     * 处理回退事件
     */
    @Override
    public void onBackPressed() {
        // The fragment on top of the stack kept by FragmentUtils decides how the back press is
        // handled.
        Fragment topFragment = FragmentUtils.getLastFragment(this);
        // For these five types the activity does not call exitF, so whether the screen closes
        // depends only on the fragment's own onBackPressed.
        if (topFragment instanceof EditArticleFragment) {
            ((EditArticleFragment) topFragment).onBackPressed();
        } else if (topFragment instanceof ImageBrowseFragment) {
            ((ImageBrowseFragment) topFragment).onBackPressed();
        } else if (topFragment instanceof SubSectionFragment) {
            ((SubSectionFragment) topFragment).onBackPressed();
        } else if (topFragment instanceof ChatFragment) {
            ((ChatFragment) topFragment).onBackPressed();
        } else if (topFragment instanceof EditAnswerFragment) {
            ((EditAnswerFragment) topFragment).onBackPressed();
        } else {
            // A null top fragment also lands here, since instanceof is false for null.
            FragmentUtils.exitF(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and mirrors the EventBus.getDefault().register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
