/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.tordetix.droid;

public class RegisterActivity{

}
