/*
 * Static, process-wide configuration for the community module: the host Application, listener and
 * callback hooks, and three base URLs derived from one domain. setUrlDomainPart must run before
 * URIConsts is first used, because those constants read COMMUNITY_INTERFACE_URL only once, when
 * that class initializes.
 */
package com.quarinor.communitynative.consts;

import android.app.Application;

import com.quarinor.communitynative.interfaces.CommunityUmengListener;
import com.quarinor.communitynative.interfaces.ICommunityConfigListener;
import com.quarinor.communitynative.interfaces.ModuleInteractionCallback;

/**
 * 社区的一些配置类
 */
public class CommunityConfig {

    /**
     * Each base URL stays null until setUrlDomainPart assigns it.
     */
    public static  String COMMUNITY_CHAT_URL;
    public static  String COMMUNITY_INTERFACE_URL;
    public static  String COMMUNITY_SHARE_URL;

    public static ICommunityConfigListener mCommunityConfigListener;
    public static  Application ZLApplication;

    public interface TotalScoresListener{
        void getTotalScores(int totalScores);
        void getScoreFail();
    }

    public static void initApplication(Application mApplication){
        ZLApplication=mApplication;
    }

    /**
     * Sets both references together; passing null for either clears it.
     */
    public static void setListener(ICommunityConfigListener mICommunityConfigListener,ModuleInteractionCallback mModuleCallback){
        mCommunityConfigListener = mICommunityConfigListener;
        moduleInteractionCallback=mModuleCallback;
    }

    private static CommunityUmengListener mCommunityUmengListener;

    public static CommunityUmengListener getCommunityUmengListener() {
        return mCommunityUmengListener;
    }

    public static void setCommunityUmengListener(CommunityUmengListener listener){
        mCommunityUmengListener=listener;
    }

    private static ModuleInteractionCallback moduleInteractionCallback;


    public static ModuleInteractionCallback getModuleInteractionCallback() {
        return moduleInteractionCallback;
    }

    /**
     * Example: domain "D" with isDev true gives "D:16001", "D/app/v1/" and "D/thread/", and with
     * isDev false the first becomes "D:31161". A domain ending in "/" would produce "D//app/v1/".
     */
    public static void setUrlDomainPart(String domainName, boolean isDev){
        COMMUNITY_CHAT_URL=String.format("%s%s",domainName,isDev ?":16001":":31161");
        COMMUNITY_INTERFACE_URL=String.format("%s%s",domainName,"/app/v1/");
        COMMUNITY_SHARE_URL=String.format("%s%s",domainName,"/thread/");
    }



}
