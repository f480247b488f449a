package com.qualadex.server;

import com.qualadex.android.network.NetworkClient;

import org.junit.rules.ExternalResource;

/**
 * Runs the server stand-in on a free port of 127.0.0.1 for each test and points the app's API
 * base address at it.
 */
public class ServerStandInRule extends ExternalResource {

    private ServerStandIn mServer;

    private String mPreviousBase;

    @Override
    protected void before() throws Throwable {
        mPreviousBase = System.getProperty(NetworkClient.PROPERTY_API_BASE);
        mServer = new ServerStandIn(0);
        mServer.start();
        System.setProperty(NetworkClient.PROPERTY_API_BASE, mServer.getBaseUrl());
    }

    @Override
    protected void after() {
        mServer.stop();
        if (mPreviousBase == null) {
            System.clearProperty(NetworkClient.PROPERTY_API_BASE);
        } else {
            System.setProperty(NetworkClient.PROPERTY_API_BASE, mPreviousBase);
        }
    }

    public ServerStandIn getServer() {
        return mServer;
    }
}
