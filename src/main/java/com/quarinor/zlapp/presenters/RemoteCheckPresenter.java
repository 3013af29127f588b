package com.quarinor.zlapp.presenters;

import com.quarinor.zlapp.presenters.callbacks.NetworkStatusView;
import com.quarinor.zlapp.utils.NetworkPinger;

/**
 * 远程路由器的网络检查：手机网络变化后，检查路由器是否可达。
 * The answer arrives as a NetworkCheckEvent of type 1 (two pings, two seconds apart), on which
 * the home page reloads the router.
 */
public class RemoteCheckPresenter {
    private static final int CHECK_TYPE_REMOTE = 1;
    private final NetworkStatusView view;

    public RemoteCheckPresenter(NetworkStatusView view) {
        this.view = view;
    }

    public void check() {
        view.onNetworkChanged(CHECK_TYPE_REMOTE);
        NetworkPinger.getInstance().startCheck(CHECK_TYPE_REMOTE, 2, 2, true);
    }
}
