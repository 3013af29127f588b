/*
 * A base class for view helpers that bind to an inflated root view. attach stores that view and
 * runs the subclass's initViews only when the view is non-null, and the visibility methods do
 * nothing until a root view exists.
 */
package com.quarinor.zlapp.advertising;

import android.view.View;

public abstract class BaseView {
    protected View rootView;

    public void attach(View rootView) {
        this.rootView = rootView;
        if (this.rootView != null) {
            initViews();
        }
    }

    protected abstract void initViews();

    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public boolean isVisible() {
        return rootView != null ? rootView.getVisibility() == View.VISIBLE : false;
    }
}
