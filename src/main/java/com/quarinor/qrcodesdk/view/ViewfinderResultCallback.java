package com.quarinor.qrcodesdk.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Custom ResultPointCallback to notify a ViewfinderView of possible result points
 * from the decoder thread.
 */
public final class ViewfinderResultCallback implements ResultPointCallback {

    private final ViewfinderView mViewfinder;


    public ViewfinderResultCallback(ViewfinderView viewfinderView) {
        super();
        this.mViewfinder = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Forwards each point to the viewfinder, which draws it on its next frame.
        mViewfinder.addPossibleResult(point);
    }
}
