/*
 * Prompt listener that takes a message string, a boxed Boolean that can be null, or a message id
 * with a PromptDisplayType. It also has an argument-free onShow.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.enums.PromptDisplayType;

public interface PromptCallback {
    void onShow();

    void onBooleanResult(Boolean flag);

    void onMessage(String message);

    void onPrompt(int msgId, PromptDisplayType displayType);
}
