package com.quarinor.zlapp.presenters.callbacks;

public interface MainView {
}
