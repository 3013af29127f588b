/*
 * A thumbnail tile for an image picked for a reply, with a delete button that hands the tile back
 * to its owner through IDeleteImage. The path and callback are fixed at construction, and the
 * image loads immediately in init.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;

/**
 * reply image
 * ReplyImage
 */

public class ReplyImage extends RelativeLayout {
    private ImageView mPhotoImage;
    private ImageView mDeleteImage;
    private String imagePath;
    private IDeleteImage mIDeleteImage;
    private RelativeLayout mDeleteLayout;

    /**
     * Instantiates a new Reply image.
     */
    public ReplyImage(Context context, String path, IDeleteImage iDeleteImage) {
        this(context, null, path, iDeleteImage);
    }

    public ReplyImage(Context context, AttributeSet attrs, String path, IDeleteImage iDeleteImage) {
        this(context, attrs, 0, path, iDeleteImage);
    }

    public ReplyImage(Context context, AttributeSet attrs, int defStyleAttr,
                      String path, IDeleteImage iDeleteImage) {
        super(context, attrs, defStyleAttr);
        imagePath = path;
        mIDeleteImage = iDeleteImage;
        init();
    }

    /**
     * init view
     */
    private void init() {
        View.inflate(getContext(), R.layout.view_replyimage, this);
        mPhotoImage = (ImageView) findViewById(R.id.iv_image);
        mDeleteImage = (ImageView) findViewById(R.id.iv_delete);
        mDeleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        // Loads the file as a static image resized to a square one quarter of the screen width on
        // each side.
        ImageUtil.loadStaticImageWithResize(getContext(), imagePath, mPhotoImage, -1, CommonUtils.getScreenWidth(getContext()) / 4, CommonUtils.getScreenWidth(getContext()) / 4);
        mDeleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this tile rather than its path, so the owner can remove the view and
                // still read getImagePath; the callback is not null-checked, so a null one throws
                // on tap.
                mIDeleteImage.deleteImage(ReplyImage.this);
            }
        });
    }

    /**
     * Gets image path.
     *
     * @return the image path
     */
    public String getImagePath() {
        return imagePath;
    }

}
