/*
 * Change notice with no payload, so a listener has to read the data again itself.
 */
package com.zenvinex.launcher.network;

public interface ServerListener {
    void onChange();
}
