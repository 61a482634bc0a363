/*
 * An empty abstract class that declares no fields, constructors or methods.
 */
package com.caldedor.clivebryantartist.talkingtimer;

public abstract class KiloBase {

}
