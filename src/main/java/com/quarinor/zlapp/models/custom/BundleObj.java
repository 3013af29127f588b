package com.quarinor.zlapp.models.custom;

import java.io.Serializable;

/**
 * Carries one or two objects (a client list, or a client and its rules) between screens as a
 * single Serializable argument.
 */
public class BundleObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object object;
    private Object object2;

    public BundleObj(Object object) {
        this.object = object;
    }

    public BundleObj(Object object, Object object2) {
        this.object = object;
        this.object2 = object2;
    }

    public Object getObject() {
        return object;
    }

    public Object getObject2() {
        return object2;
    }
}
