package com.quarinor.zlapp.presenters.callbacks;

public interface NetworkStatusView {
}
