/*
 * Delivers the fetched game qualification model, or a failure with no details.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.game.GameQualificationGet;

public interface GameQualificationView {
    void gameQualificationOK(GameQualificationGet gameQualificationGet);

    void gameQualificationFail();
}
