/*
 * Serializable subclass of BaseBean that adds no fields of its own.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

public class InputAliPayBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1250410197664428132L;

}
