/*
 * Gson data holder for one entry of servers.json: a name with its online and maximum player
 * counts.
 */
package com.zenvinex.launcher.network;

public class Server {
    private String name;
    private int online;
    private int maxOnline;

    public String getName() {
        return name;
    }

    public int getOnline() {
        return online;
    }

    public int getMaxOnline() {
        return maxOnline;
    }
}
