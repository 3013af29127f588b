/*
 * Runs a search screen: a text box, a button that acts as either cancel or back, and a pager of
 * result pages. In expert mode the pager holds three pages (history, SearchExpertFragment,
 * InviteExpertFragment); otherwise it holds two (history, SearchTypeFragment). Typing queues a
 * delayed search through mHandler, and pressing Enter searches at once and saves the key in
 * SearchHistoryDao. The button's tag records whether a click goes back to page 1 or leaves the
 * screen. An ExitSearchPageEvent for this screen's question closes it.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.db.historyrecord.SearchHistoryDao;
import com.quarinor.communitynative.events.ExitSearchPageEvent;
import com.quarinor.communitynative.events.QuestionDeletedEvent;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.EditTextClear;
import com.quarinor.communitynative.views.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainPageSearchFragment extends BaseFragment {

    private EditTextClear mEditTextClear;
    private TextView mTextView;
    private ViewPager mViewPager;
    private Fragment page2;
    private Fragment page3;
    /**
     * Message 0 is sent when the box is cleared and restores the default page. Any other message
     * runs a delayed search that only fires for the newest edit. Example: edits at t=0 and t=300
     * ms each post a message due 500 ms later. At t=500 the gap from mTextChangedTime (300) is
     * 200, so nothing happens. At t=800 the gap is 500, so the search runs.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                MainPageSearchFragment.this.setViewPagerItem();
            } else {
                if (System.currentTimeMillis() - MainPageSearchFragment.this.mTextChangedTime >= 500
                    && MainPageSearchFragment.this.mEditTextClear.getText().toString().length() >= 1) {
                    String searchKey = StringUtil
                        .getStringRemoveSpecialChar(MainPageSearchFragment.this.mEditTextClear.getText()
                            .toString());
                    // Stripping special characters can leave nothing even though the raw text
                    // passed the length check, so the user gets a toast instead of a search.
                    if (searchKey.isEmpty()) {
                        CommonUtils
                            .showToast(MainPageSearchFragment.this.getContext(), R.string.please_input_correct_char);
                    } else {
                        // The tag set here is what the button's click listener compares against to
                        // go back to page 1 instead of exiting. page3 is only created in expert
                        // mode, which is the only mode that reaches this cast.
                        if (MainPageSearchFragment.this.searchExpert) {
                            MainPageSearchFragment.this.mTextView
                                .setTag(CommonUtils.getString(R.string.community_text_back));
                            MainPageSearchFragment.this.mTextView.setText(R.string.community_text_back);
                            MainPageSearchFragment.this.mViewPager.setCurrentItem(2);
                            ((InviteExpertFragment) MainPageSearchFragment.this.page3).search(searchKey);
                        } else {
                            // page2 is only created in normal mode. The typing path passes false
                            // where the Enter path passes true.
                            MainPageSearchFragment.this.mViewPager.setCurrentItem(1);
                            if (MainPageSearchFragment.this.page2 != null) {
                                ((SearchTypeFragment) MainPageSearchFragment.this.page2).search(searchKey, false);
                            }

                        }
                    }
                }
            }

            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs; for a plain Handler that does nothing.
            return false;
        }
    });
    /**
     * Becomes true once the box is clicked or gains focus while holding text. Until then, expert
     * mode shows page 1 whether or not any history exists.
     */
    private boolean isHasInited = false;
    private boolean mHaveClicked = false;
    private boolean searchExpert = false;
    /**
     * Time of the latest non-empty edit, written by the text watcher and read when a delayed
     * message 1 fires.
     */
    private volatile long mTextChangedTime;
    /**
     * Stays -1 without arguments. If arguments exist but lack "question_id", Bundle.getInt gives
     * 0. Either value is compared against ExitSearchPageEvent ids.
     */
    private int questionId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the screen runs in normal (non-expert) mode. searchExpert must be set
        // here, before initViews builds the page list from it.
        if (getArguments() != null) {
            searchExpert = getArguments().getBoolean("from_invite_expert");
            questionId = getArguments().getInt("question_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return init(view);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        EventBus.getDefault().register(this);
        mEditTextClear = (EditTextClear) view.findViewById(R.id.et_search);
        mTextView = (TextView) view.findViewById(R.id.cancel_search);
        mViewPager = (ViewPager) view.findViewById(R.id.search_pager);
        // Page indices 0, 1 and 2 are used directly elsewhere, so the order createFragment returns
        // must match them.
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), createFragment());
        mViewPager.setAdapter(adapter);
        // Keeping two pages on each side of the current one means every page (at most three) stays
        // created, so page2 and page3 stay live while another page is shown.
        mViewPager.setOffscreenPageLimit(2);
    }

    private List<Fragment> createFragment() {
        List<Fragment> list = new ArrayList<>();
        SearchHistoryFragment historyFragment = new SearchHistoryFragment();
        historyFragment.setOnItemSelectedListener(new SearchHistoryFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String key) {
                // Setting the text fires afterTextChanged, which queues the delayed search. The
                // cursor is then moved to the end of the key.
                MainPageSearchFragment.this.mEditTextClear.setText(key);
                MainPageSearchFragment.this.mEditTextClear.setSelection(key.length());
                CommonUtils.hideSoftInputFromWindow(MainPageSearchFragment.this.getContext(),
                    MainPageSearchFragment.this.mEditTextClear);
            }
        });
        if (searchExpert) {
            historyFragment.setSearchExpert();
        }
        list.add(historyFragment);

        if (searchExpert) {
            SearchExpertFragment fragment = new SearchExpertFragment();
            fragment.setQuestionId(questionId);
            list.add(fragment);

            // Kept in a field so the search paths can call it directly. page2 stays null in this
            // mode.
            page3 = new InviteExpertFragment();
            ((InviteExpertFragment) page3).setArguments(2, questionId);
            list.add(page3);

        } else {
            page2 = new SearchTypeFragment();
            list.add(page2);

        }
        return list;
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInputFromWindow(MainPageSearchFragment.this.getActivity(), v);
                if (!searchExpert) {
                    CommunityUmengUtil.record("FORUM_SEARCHPAGE_CANCEL_CLICK");
                }

                // Only expert mode with the back tag set returns to page 1, resetting the button
                // to cancel. Every other click leaves the screen.
                if (searchExpert && CommonUtils.getString(R.string.community_text_back)
                    .equals(MainPageSearchFragment.this.mTextView.getTag())) {
                    MainPageSearchFragment.this.mTextView.setText(R.string.cancel);
                    MainPageSearchFragment.this.mTextView.setTag("");
                    MainPageSearchFragment.this.mViewPager.setCurrentItem(1);
                } else {
                    FragmentUtils.exitF(MainPageSearchFragment.this.getActivity());
                }
            }
        });

        mEditTextClear.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Action 0 is ACTION_DOWN, so one key press searches once rather than on both down
                // and up. Returning false lets the key go on to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 0) {
                    CommonUtils.hideSoftInputFromWindow(MainPageSearchFragment.this.getContext(),
                        MainPageSearchFragment.this.mEditTextClear);
                    String searchKey = StringUtil
                        .getStringRemoveSpecialChar(MainPageSearchFragment.this.mEditTextClear.getText()
                            .toString());
                    if (searchKey.isEmpty()) {
                        // A box that is fully empty gets no toast; only text made up entirely of
                        // special characters does.
                        if (MainPageSearchFragment.this.mEditTextClear.getText().toString().length() > 0) {
                            CommonUtils.showToast(MainPageSearchFragment.this.getContext(),
                                R.string.please_input_correct_char);
                        }

                    } else {
                        if (MainPageSearchFragment.this.searchExpert) {
                            MainPageSearchFragment.this.mTextView
                                .setTag(CommonUtils.getString(R.string.community_text_back));
                            MainPageSearchFragment.this.mTextView.setText(R.string.community_text_back);
                            MainPageSearchFragment.this.mViewPager.setCurrentItem(2);
                            // Expert keys go to the expert history, which setViewPagerItem and the
                            // box's click listener query to decide whether to show page 0.
                            SearchHistoryDao.getInstance().insertExpert(searchKey);
                            ((InviteExpertFragment) MainPageSearchFragment.this.page3).search(searchKey);
                        } else {
                            // Normal mode saves the key, records the search, and asks
                            // SearchTypeFragment to search with the flag set to true.
                            SearchHistoryDao.getInstance().insert(searchKey);
                            CommunityUmengUtil.record("FORUM_SEARCHPAGE_SEARCH_CLICK");
                            MainPageSearchFragment.this.mViewPager.setCurrentItem(1);
                            if (MainPageSearchFragment.this.page2 != null) {
                                ((SearchTypeFragment) MainPageSearchFragment.this.page2).search(searchKey, true);

                            }

                        }
                    }
                }
                return false;
            }
        });

        mEditTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHaveClicked) {
                    mHaveClicked = true;
                    CommunityUmengUtil.record("FORUM_QA_INVENT_SEARCH");
                }
            }
        });

        mEditTextClear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box schedules a reset of the page after 500 ms. Any other edit
                // stamps the time used to debounce the search in mHandler.
                if (editable.toString().isEmpty()) {
                    mHandler.sendEmptyMessageDelayed(0, 500);
                } else {
                    mTextChangedTime = System.currentTimeMillis();
                    mHandler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });

        mEditTextClear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus with an empty box resets the page; gaining it with text only marks
                // the screen as initialised.
                if (b && mEditTextClear.getText().toString().isEmpty()) {
                    MainPageSearchFragment.this.setViewPagerItem();
                } else if (b) {
                    MainPageSearchFragment.this.isHasInited = true;
                }
            }
        });

        mEditTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In expert mode with an empty box, stored expert history is shown on page 0 with
                // the button switched to back.
                MainPageSearchFragment.this.mEditTextClear.clearFocus();
                if (searchExpert && mEditTextClear.getText().toString().isEmpty()) {
                    if (!SearchHistoryDao.getInstance().queryMatchedExpertRecords().isEmpty()) {
                        MainPageSearchFragment.this.mTextView.setTag(CommonUtils.getString(R.string.community_text_back));
                        MainPageSearchFragment.this.mTextView.setText(R.string.community_text_back);
                        MainPageSearchFragment.this.mViewPager.setCurrentItem(0);
                    }
                }
                isHasInited = true;
            }
        });
        ((NoScrollViewPager) mViewPager).setOnViewPagerTouchEventListener(new NoScrollViewPager.OnViewPagerTouchEvent() {
            @Override
            public void onTouchDown() {
                // Any touch-down on the pager hides the keyboard.
                CommonUtils.hideSoftInputFromWindow(MainPageSearchFragment.this.getContext(),
                    MainPageSearchFragment.this.mEditTextClear);
            }

            @Override
            public void onTouchUp() {
            }
        });

        // Hides the keyboard 500 ms after setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils
                    .hideSoftInputFromWindow(MainPageSearchFragment.this.getContext(), mEditTextClear);
            }
        }, 500);
        if (searchExpert) {
            mEditTextClear.setHint(R.string.search_expert);
        }
        setViewPagerItem();
    }

    /**
     * Expert mode shows page 1 with cancel before initialisation or when no expert history exists;
     * otherwise it shows history (page 0) with back. Normal mode always shows page 0.
     */
    private void setViewPagerItem() {
        if (searchExpert) {
            if (!isHasInited) {
                mTextView.setText(R.string.cancel);
                mTextView.setTag("");
                mViewPager.setCurrentItem(1);
            } else if (SearchHistoryDao.getInstance().queryMatchedExpertRecords().isEmpty()) {
                mTextView.setText(R.string.cancel);
                mTextView.setTag("");
                mViewPager.setCurrentItem(1);
            } else {
                mTextView.setTag(CommonUtils.getString(R.string.community_text_back));
                mTextView.setText(R.string.community_text_back);
                mViewPager.setCurrentItem(0);
            }
        } else {
            mViewPager.setCurrentItem(0);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExitSearchPageEvent event) {
        // Acts only if the event's question id matches this screen's and this instance is the
        // activity's first fragment. It announces the deletion before exiting.
        if (event.getQuestionId() == questionId) {
            // Only react when this instance is the activity's first fragment.
            Fragment firstFragment = FragmentUtils.getFirstFragment(getActivity());
            if (firstFragment == this) {
                EventBus.getDefault().post(new QuestionDeletedEvent());
                FragmentUtils.exitF(getActivity());
            }
        }
    }
}
