/*
 * Wraps one access point from the router model so it can be passed on as a single holder, readable
 * only through getAccessPoint.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.router.ApModel;

public class AccessPointEvent {

    private ApModel.AccessPoint accessPoint;

    public AccessPointEvent(ApModel.AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    public ApModel.AccessPoint getAccessPoint() {
        return this.accessPoint;
    }

}
