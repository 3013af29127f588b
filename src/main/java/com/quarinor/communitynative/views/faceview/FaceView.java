/*
 * Builds a paged emoji picker. The paired face arrays are split into pages of 23 faces plus a
 * delete key, and each page is a grid kept in a prebuilt list that the pager adapter shows, with a
 * dots indicator tracking the current page. Tapping a face passes its bracketed text to the
 * registered InsertFaceListener. Tapping the delete key posts a DeleteFaceOrTextEvent on the
 * default EventBus. Face taps have an effect only once a listener has been set.
 */
package com.quarinor.communitynative.views.faceview;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.FacesAdapter;
import com.quarinor.communitynative.events.DeleteFaceOrTextEvent;
import com.quarinor.communitynative.views.DotsView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FaceView extends LinearLayout implements KeyboardView.OnKeyboardActionListener,AdapterView.OnItemClickListener{
    /**
     * Text codes are paired with facesImage by index, and both arrays hold 72 entries, so a tapped
     * slot's global index picks the text here.
     */
    public static final String[] facesText = new String[]{"[爱你]","[拜拜]","[抱抱]","[悲伤]","[并不简单]","[鄙视]","[闭嘴]","[馋嘴]","[吃惊]","[哈欠]","[打脸]","[顶]","[费解]","[感冒]","[鼓掌]","[哈哈]","[害羞]","[汗]","[微笑]","[笑而不语]","[黑线]","[哼]","[坏笑]","[色]","[挤眼]","[可爱]","[可怜]","[酷]","[骷髅]","[困]","[白眼]","[泪]","[怒]","[怒骂]","[钱]","[亲亲]","[傻眼]","[生病]","[失望]","[衰]","[睡]","[思考]","[太开心]","[摊手]","[舔屏]","[偷笑]","[吐]","[挖鼻]","[委屈]","[污]","[笑cry]","[憧憬]","[嘻嘻]","[嘘]","[阴险]","[疑问]","[左哼哼]","[晕]","[允悲]","[抓狂]","[右哼哼]","[互粉]","[NO]","[good]","[弱]","[拳头]","[握手]","[耶]","[来]","[ok]","[赞]","[作揖]"};
    public static final int[] facesImage = new int[]{R.mipmap.face_daini,R.mipmap.face_dbaibai,R.mipmap.face_dbaobao,R.mipmap.face_dbeishang,R.mipmap.face_dbingbujiandan,R.mipmap.face_dbishi,R.mipmap.face_dbizui,R.mipmap.face_dchanzui,R.mipmap.face_dchijing,R.mipmap.face_ddahaqi,R.mipmap.face_ddalian,R.mipmap.face_dding,R.mipmap.face_dfeijie,R.mipmap.face_dganmao,R.mipmap.face_dguzhang,R.mipmap.face_dhaha,R.mipmap.face_dhaixiu,R.mipmap.face_dhan,R.mipmap.face_dhehe,R.mipmap.face_dheiheihei,R.mipmap.face_dheixian,R.mipmap.face_dheng,R.mipmap.face_dhuaixiao,R.mipmap.face_dhuaxin,R.mipmap.face_djiyan,R.mipmap.face_dkeai,R.mipmap.face_dkelian,R.mipmap.face_dku,R.mipmap.face_dkulou,R.mipmap.face_dkun,R.mipmap.face_dlandelini,R.mipmap.face_dlei,R.mipmap.face_dnu,R.mipmap.face_dnuma,R.mipmap.face_dqian,R.mipmap.face_dqinqin,R.mipmap.face_dshayan,R.mipmap.face_dshengbing,R.mipmap.face_dshiwang,R.mipmap.face_dshuai,R.mipmap.face_dshuijiao,R.mipmap.face_dsikao,R.mipmap.face_dtaikaixin,R.mipmap.face_dtanshou,R.mipmap.face_dtian,R.mipmap.face_dtouxiao,R.mipmap.face_dtu,R.mipmap.face_dwabishi,R.mipmap.face_dweiqu,R.mipmap.face_dwu,R.mipmap.face_dxiaoku,R.mipmap.face_dxingxingyan,R.mipmap.face_dxixi,R.mipmap.face_dxu,R.mipmap.face_dyinxian,R.mipmap.face_dyiwen,R.mipmap.face_dzuohengheng,R.mipmap.face_dyun,R.mipmap.face_dyunbei,R.mipmap.face_dzhuakuang,R.mipmap.face_dyouhengheng,R.mipmap.face_fhufen,R.mipmap.face_hbuyao,R.mipmap.face_hgood,R.mipmap.face_hruo,R.mipmap.face_hquantou,R.mipmap.face_hwoshou,R.mipmap.face_hye,R.mipmap.face_hlai,R.mipmap.face_hok,R.mipmap.face_hzan,R.mipmap.face_hzuoyi};
    /**
     * A page is 8 columns by 3 rows, giving 24 slots; the last slot is the delete key, so each
     * page shows 23 faces.
     */
    private final int FACE_PER_LINE=8;
    private final int FACE_LINE_COUNT=3;
    private ViewPager mViewPager;
    private DotsView mDotsView;
    /**
     * Every page grid is built once in initWork, and the pager adapter reuses these same instances
     * instead of creating new views.
     */
    private List<GridView> mGridViewList=new ArrayList<>();
    public FaceView(Context context) {
        this(context,null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * initView must run before initWork, because initWork uses the pager and dots views that
     * initView looks up.
     */
    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initWork();
    }
    //初始化布局
    private void initView() {
        inflate(getContext(), R.layout.view_face,this);
        mViewPager = (ViewPager) findViewById(R.id.vp_face);
        mDotsView = (DotsView) findViewById(R.id.dv_face);
    }
    //初始化数据
    private void initWork(){
        // Takes the ceiling of the face count divided by 23 faces per page: 72 faces give 72 / 23
        // = 3 remainder 3, so 4 pages.
        int pageCount = facesImage.length % (FACE_PER_LINE * FACE_LINE_COUNT-1) == 0 ? facesImage.length / (FACE_PER_LINE*FACE_LINE_COUNT-1) : facesImage.length / (FACE_PER_LINE*FACE_LINE_COUNT-1) +1;
        mDotsView.setDotCount(pageCount);
        int imageIndx=0;
        int[] images;
        do{

                images=new int[FACE_LINE_COUNT*FACE_PER_LINE];
                for(int i=0;i<images.length;i++){
                    // Page imageIndx starts at face imageIndx*23, and slots past the end of
                    // facesImage are left as 0; for example, page 3 starts at face 69 and fills
                    // only slots 0 to 2.
                    if(imageIndx*(FACE_PER_LINE*FACE_LINE_COUNT-1)+i<facesImage.length){
                        images[i]=facesImage[imageIndx*(FACE_PER_LINE*FACE_LINE_COUNT-1)+i];
                    }
                }
                //末尾添加删除键的图标
                images[images.length-1]=R.mipmap.icon_delete_face;

            GridView faceGridView=new GridView(getContext());
            faceGridView.setNumColumns(FACE_PER_LINE);
            faceGridView.setGravity(Gravity.CENTER);
            faceGridView.setAdapter(new FacesAdapter(getContext(), images));
            faceGridView.setOnItemClickListener(this);
            faceGridView.measure(MeasureSpec.makeMeasureSpec(100 , MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(100 , MeasureSpec.EXACTLY));
            faceGridView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_gray));
            mGridViewList.add(faceGridView);
            imageIndx++;
        }while (imageIndx * (FACE_PER_LINE*FACE_LINE_COUNT-1) < facesImage.length);
        mViewPager.setAdapter(new FacePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots indicator on the page the user swiped to.
                mDotsView.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Slot 23 is the delete key on every page, including a partly filled last page.
        if(position == FACE_PER_LINE*FACE_LINE_COUNT-1){
            EventBus.getDefault().post(new DeleteFaceOrTextEvent());
        }else if(mViewPager.getCurrentItem()*(FACE_PER_LINE*FACE_LINE_COUNT-1)+position<facesImage.length){
            // If no listener has been set, the face tap is dropped.
            if(mInsertFaceListener!=null){
                mInsertFaceListener.insertFace(facesText[mViewPager.getCurrentItem()*(FACE_PER_LINE*FACE_LINE_COUNT-1)+position]);
            }
        }

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    private class FacePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mGridViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView=mGridViewList.get(position);
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the grid; it stays in mGridViewList and is reused when the page comes
            // back.
            container.removeView((GridView)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity test works because instantiateItem returns the page view itself as the
            // key object.
            return view==object;
        }
    }
    private InsertFaceListener mInsertFaceListener;
    /**
     * Replaces any listener set earlier; it receives the text code of each tapped face.
     */
    public void setInsertFaceListener(InsertFaceListener listener){
        mInsertFaceListener=listener;
    }
}
