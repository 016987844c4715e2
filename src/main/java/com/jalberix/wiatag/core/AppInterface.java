/*
 * Declares one method through which an implementor supplies a raw Class.
 */
package com.jalberix.wiatag.core;

public interface AppInterface {
    Class getServiceClass();
}
