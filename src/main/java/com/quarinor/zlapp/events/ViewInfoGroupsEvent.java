/*
 * Holds groups of ViewInfo as a list of lists; both the outer and the inner lists are the caller's
 * objects, stored without copying.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.guidehelper.ViewInfo;

import java.util.List;

public class ViewInfoGroupsEvent {

    private List<List<ViewInfo>> viewInfoGroups;


    public ViewInfoGroupsEvent(List<List<ViewInfo>> viewInfoGroups) {
        this.viewInfoGroups = viewInfoGroups;
    }

    public List<List<ViewInfo>> getViewInfoGroups() {
        return this.viewInfoGroups;
    }

}
