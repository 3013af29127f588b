/*
 * Fragment version of the broadcast base, tied to the view lifecycle instead of the fragment
 * lifecycle: registration happens in onCreateView and ends in onDestroyView. A fragment whose view
 * is destroyed, for example while on the back stack, stops receiving, and it registers again when
 * the view is rebuilt.
 */
package com.quarinor.phicloud.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.phicloud.listener.BroadcastCallback;
import com.quarinor.phicloud.util.BroadcastRegister2;

/**
 * 处理广播的BaseFragment
 *
 */
public abstract class BaseBroadcastFrag extends BaseFragment implements
        BroadcastCallback {
    private BroadcastRegister2 broadcastHelper;

    /**
     * @return 指定广播接收器的优先级默认是0
     */
    protected int getBroadcastFlags() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A fresh helper is made on each onCreateView; the previous one was unregistered in
        // onDestroyView, so rebuilding the view does not register twice. Subclasses that override
        // onCreateView must call super or nothing is registered.
        broadcastHelper = new BroadcastRegister2(this);
        broadcastHelper.addActions(getActions()).setPriority(
                getBroadcastFlags());
        broadcastHelper.register(LocalBroadcastManager.getInstance(getActivity()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (broadcastHelper != null) {
            // The fragment is still attached during onDestroyView, so getActivity leads to the
            // same process-wide LocalBroadcastManager used at registration.
            broadcastHelper.unregister(LocalBroadcastManager.getInstance(getActivity()));
        }
    }

    /**
     * @param value 如果该值true，则不接收广播
     */
    protected void setReceiverEnabled(boolean value) {
        if (broadcastHelper != null) {
            // The flag goes to setPaused unchanged and does nothing before the view is created.
            broadcastHelper.setPaused(value);
        }

    }

    /**
     * @return 所有的广播
     */
    protected abstract String[] getActions();
}
