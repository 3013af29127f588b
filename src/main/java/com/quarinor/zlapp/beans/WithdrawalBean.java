/*
 * Serializable subclass of BaseBean that declares only a serialization version id.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

public class WithdrawalBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -2056678435248106795L;
}
