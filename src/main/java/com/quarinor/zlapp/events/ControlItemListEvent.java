/*
 * Holds a list of parent-control items from the router model. The no-argument constructor leaves
 * the list null, so callers of getControlItems must be ready for null.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.router.ParentControlListGetModel;

import java.util.List;

public class ControlItemListEvent {

    private List<ParentControlListGetModel.ControlItem> controlItems;

    public ControlItemListEvent() {
    }

    public ControlItemListEvent(List<ParentControlListGetModel.ControlItem> controlItems) {
        this.controlItems = controlItems;
    }

    public List<ParentControlListGetModel.ControlItem> getControlItems() {
        return this.controlItems;
    }

}
