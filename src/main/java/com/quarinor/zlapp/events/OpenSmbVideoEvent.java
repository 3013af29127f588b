/*
 * Serializable event holding one key string, set at construction and read through getKey.
 */
package com.quarinor.zlapp.events;

import java.io.Serializable;

public class OpenSmbVideoEvent implements Serializable {
    private String key;
    public OpenSmbVideoEvent(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
