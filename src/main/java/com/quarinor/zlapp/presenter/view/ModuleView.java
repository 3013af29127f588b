package com.quarinor.zlapp.presenter.view;

public interface ModuleView {
}
