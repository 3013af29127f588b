/*
 * Game authorisation results: a start signal, loaded settings, saved settings, or a failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.game.GameAuthGet;
import com.quarinor.zlapp.models.game.GameAuthSet;

public interface GameAuthView {
    void onAuthStart();

    void onAuthLoaded(GameAuthGet gameAuthGet);

    void onAuthSaved(GameAuthSet gameAuthSet);

    void onAuthFail();
}
