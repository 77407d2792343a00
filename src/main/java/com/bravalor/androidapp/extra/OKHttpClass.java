/*
 * A public class that declares no fields, constructors or methods.
 */
package com.bravalor.androidapp.extra;

public class OKHttpClass {

}
