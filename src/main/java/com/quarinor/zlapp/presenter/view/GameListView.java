/*
 * Reports the game list on success, or a failure with no details.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.game.GameListInfo;

import java.util.List;

public interface GameListView {
    void getGameListOk(List<GameListInfo.Game> gameList);

    void getGameListFail();
}
