package com.velbevo.FastShootPiPuls;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/*
 * For the tests that begin with the backend stand-in running and the company account logged in.
 */
abstract class LoggedInTest {
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = StandIn.start();
        StandIn.logIn(BackendServer.COMPANY_USER, BackendServer.COMPANY_PASSWORD, false);
    }

    @After
    public void stopBackend() {
        StandIn.stop(backend);
    }
}
