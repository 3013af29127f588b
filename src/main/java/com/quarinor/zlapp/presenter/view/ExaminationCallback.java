/*
 * Large listener that combines ExaminationFragment.ItemEnum selections and SecurityLevel changes
 * with index selections, indexed toggles and many argument-free notifications. None of its
 * eighteen methods has a default, so every implementer must supply all of them.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.enums.SecurityLevel;
import com.quarinor.zlapp.fragments.ExaminationFragment;

public interface ExaminationCallback {
    void onStart();

    void onItemSelected(ExaminationFragment.ItemEnum itemEnum);

    void onSecurityChanged(SecurityLevel securityLevel, String mode, String status);

    void onStateChanged(boolean enabled);

    /**
     * The four ints arrive unnamed between two booleans, so caller and implementer must agree on
     * their meaning purely by position.
     */
    void onConfigChanged(boolean first, int a, int b, int c, int d, boolean second);

    void onSelect(int index);

    void onToggle(int index, boolean enabled);

    /**
     * Seven unnamed positional ints, so argument order is the only contract between caller and
     * implementer.
     */
    void onResultsAll(int a, int b, int c, int d, int e, int f, int g);

    void onEnd();

    void onEnabled(boolean success);

    void onClose();

    void onDisabled(boolean success);

    void onDone();

    void onError();

    void onFail();

    void onGrant();

    void onHide();

    void onInit();
}
