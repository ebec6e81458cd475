package com.dalmevik.live;

import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.stubs.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server with the tests' conferences before each test, and stops it after. */
public abstract class ServerSetup {

    protected final AppBase app = (AppBase) RuntimeEnvironment.getApplication();
    protected LiveServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.start("src/test/resources/conferences.json");
    }

    /**
     * Runs after a failed test too, so no server is left running into the next test.
     */
    @After
    public void stopServer() {
        server.stop();
    }
}
