package com.quarinor.zlapp.presenter;

/**
 * presenter placeholder
 *
 */
public class PlaceholderPresenter {
}
