/*
 * Hands a Bundle with a Context to whoever implements this for handling.
 */
package com.quarinor.communitynative.interfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * 调用其他模块方法的回调
 */

public interface ModuleInteractionCallback {

    void invokeMethod(Context context, Bundle couldBundle);
}
