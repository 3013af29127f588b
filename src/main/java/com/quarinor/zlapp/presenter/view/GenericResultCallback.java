/*
 * Untyped result channel that passes an int type, an Object payload the implementer must cast, and
 * an extra int. It also has two separate code-and-message error paths.
 */
package com.quarinor.zlapp.presenter.view;

public interface GenericResultCallback {
    void notifyResult(int type, Object data, int extra);

    void notifyError(int code, String message);

    void notifyFailure(int code, String message);
}
