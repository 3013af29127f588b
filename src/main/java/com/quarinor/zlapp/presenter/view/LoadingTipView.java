package com.quarinor.zlapp.presenter.view;

public interface LoadingTipView extends LoadingView {
}
