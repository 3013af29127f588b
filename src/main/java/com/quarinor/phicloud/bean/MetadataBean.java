package com.quarinor.phicloud.bean;

/**
 * The "responseMetadata" part of a reply envelope. No caller reads a field of it.
 */
public class MetadataBean {

    public MetadataBean() {
    }


}
