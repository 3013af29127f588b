/*
 * Outcomes of adding or removing a loose-change entry: the affected bean on success, or a text and
 * a code on error.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.LooseChangeBean;

public interface LooseChangeView {
    void onLooseChangeAdded(LooseChangeBean addedBean);

    void onLooseChangeAddError(String text, int code);

    void onLooseChangeRemoved(LooseChangeBean removedBean);

    void onLooseChangeRemoveError(String text, int code);
}
