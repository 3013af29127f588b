// Stand-in for the niftynotification library (com.gitonway.lee.niftynotification), which is not
// served on Maven Central. How a notification comes in and goes out.
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    /** Slides down from the top edge of its container, and back up. */
    slideIn,
    /** Fades in and out. */
    standard
}
