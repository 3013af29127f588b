/*
 * Empty class with no fields or methods.
 */
package com.quarinor.zlapp.models.scores;

public class SignInModel {
}
