package com.quarinor.zlapp.events;

/**
 * Event class contains reference to a boolean flag.
 */
public class FlagHolderEvent {

    /**
     * Reference to the boolean flag
     */
    public boolean flag;

    /**
     * FlagHolderEvent constructor.
     *
     * @param flag The boolean flag reference
     */
    public FlagHolderEvent(boolean flag) {
        // The flag is public and has no getter; readers use the field, which anyone holding the
        // event can overwrite.
        this.flag = flag;
    }

}
