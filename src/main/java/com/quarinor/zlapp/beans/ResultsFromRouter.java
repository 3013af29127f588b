/*
 * Generic Serializable class whose body declares only a serialization version id.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

public class ResultsFromRouter<T> implements Serializable {

    private static final long serialVersionUID = 5872240581323741307L;

}
