/*
 * Sends the account's terminal MAC list to the router binding manager and turns its answer into a
 * page callback: onTop when the error code is 0, and onBottom for any other code or a request
 * error. Each outcome is also written to the file log.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TopBottomCallback;
import com.quarinor.zlapp.utils.FileLogger;

public class MacUploadPresenter {
    private LoadingView view;
    private TopBottomCallback addTerminalCallback;

    public MacUploadPresenter(LoadingView view, TopBottomCallback addTerminalCallback) {
        this.view = view;
        this.addTerminalCallback = addTerminalCallback;
    }

    /**
     * Shows nothing on the loading view. The callback given to the constructor must be non-null,
     * because it is called without a check.
     */
    public void uploadMacs(String accountMacs, String routerMac) {
        FileLogger.verbose("zj", "upload Macs: " + accountMacs);
        RouterBindManager.getInstance().addAccountTerminal(accountMacs, routerMac,
                new RouterBindManager.AccountCallback() {
                    @Override
                    public void onAddTerminalResult(String errCode) {
                        if ("0".equals(errCode)) {
                            FileLogger.verbose("DeviceReport", "Add Terminal Ok!");
                            addTerminalCallback.onTop();
                        } else {
                            FileLogger.verbose("DeviceReport", "Add Terminal Fail!");
                            addTerminalCallback.onBottom();
                        }
                    }

                    @Override
                    public void onAddTerminalError() {
                        FileLogger.verbose("DeviceReport", "Add Terminal Fail!");
                        addTerminalCallback.onBottom();
                    }
                });
    }
}
