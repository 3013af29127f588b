/*
 * Request parameters for a game list query. Each constructor sets the authorization code plus one
 * query mode (by name, by a single id, or by page) and leaves the other fields null.
 */
package com.quarinor.zlapp.models.game;

/**
 * Function：用于查询游戏列表的参数
 */

public class GameListParams {

    private String authorizationcode;

    //通过游戏名字获取游戏列表
    private String gameName;

    //用于分页获取游戏列表
    private String page_num;

    private String page_size;

    //通过游戏id查询游戏
    private String game_ids;

    public GameListParams(String authorizationcode, String gameName) {//用于根据游戏名字搜索游戏
        this.authorizationcode = authorizationcode;
        this.gameName = gameName;
    }

    public GameListParams(String authorizationcode, int gameId) {//用于根据游戏ID查询游戏
        this.authorizationcode = authorizationcode;
        // The int id is turned into a string and stored in game_ids, so a query built this way
        // carries exactly one id.
        this.game_ids = String.valueOf(gameId);
    }

    public GameListParams(String authorizationcode, String page_num, String page_size) {//用于分页获取游戏列表
        this.authorizationcode = authorizationcode;
        this.page_num = page_num;
        this.page_size = page_size;
    }

}
