package com.quarinor.zlapp.presenters.callbacks;

public interface SignalSettingView {
}
