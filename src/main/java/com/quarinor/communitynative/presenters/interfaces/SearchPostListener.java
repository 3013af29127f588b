/*
 * Receives post search results as a SearchPostModel, or a failure message.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.SearchPostModel;

public interface SearchPostListener {
    void searchPostOk(SearchPostModel searchPostModel);
    void searchPostFail(String msg);
}
