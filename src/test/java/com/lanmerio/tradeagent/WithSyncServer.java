package com.lanmerio.tradeagent;

import org.junit.After;
import org.junit.Before;

import stub.syncserver.SyncServer;

/**
 * Tests that run against the sync server stand-in: it is started before each test, with its data
 * file, and the app's server setting points at it.
 */
public abstract class WithSyncServer {
    protected SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestHelper.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
