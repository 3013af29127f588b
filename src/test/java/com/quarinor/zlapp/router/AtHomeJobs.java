package com.quarinor.zlapp.router;

import com.quarinor.standins.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router job tests' start and end: each test connects at home, and the router is put back after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AtHomeJobs {

    protected final RouterStandIn router = RouterStandIn.get();

    @Before
    public void atHome() {
        AtHome.connect();
    }

    @After
    public void factorySettings() {
        AtHome.restore();
    }
}
