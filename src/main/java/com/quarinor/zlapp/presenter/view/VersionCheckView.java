/*
 * Version check outcome with changed and force flags, or an error text with the changed flag.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloudv1.CloudV1CheckVersion;

public interface VersionCheckView {
    void onVersionChecked(boolean changed, boolean force, CloudV1CheckVersion.Response response);

    void onVersionCheckError(boolean changed, String text);
}
