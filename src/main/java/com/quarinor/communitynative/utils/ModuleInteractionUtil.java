package com.quarinor.communitynative.utils;

import android.content.Context;
import android.os.Bundle;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.interfaces.ModuleInteractionCallback;

/**
 * Asks the host app, through the ModuleInteractionCallback it set in CommunityConfig, to do what
 * the bundle says (for example action "open", fragment "message").
 */
public class ModuleInteractionUtil {

    public static void openFragment(Context context, Bundle bundle) {
        ModuleInteractionCallback callback = CommunityConfig.getModuleInteractionCallback();
        if (callback != null) {
            callback.invokeMethod(context, bundle);
        }
    }
}
