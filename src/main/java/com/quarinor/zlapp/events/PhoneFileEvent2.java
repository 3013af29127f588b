/*
 * Holds one PhoneFile from the storage model, set once by the constructor and read through
 * getPhoneFile.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.PhoneFile;

public class PhoneFileEvent2 {

    private PhoneFile phoneFile;


    public PhoneFileEvent2(PhoneFile phoneFile) {
        this.phoneFile = phoneFile;
    }


    public PhoneFile getPhoneFile() {
        return this.phoneFile;
    }

}
