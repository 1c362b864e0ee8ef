/*
 * Base of the module's tests: empties the stand-in entity store, the org service record and the
 * remote service registry before each test, and loads JSON data files from the test resources.
 */
package kd.hr.hbss;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.standin.EntityStore;
import kd.bos.standin.OrgCalls;
import kd.bos.standin.Services;

public abstract class StandInTest {

    @BeforeEach
    void resetStandIn() {
        EntityStore.clear();
        OrgCalls.clear();
        Services.clear();
    }

    protected static void load(String resource) {
        try {
            EntityStore.loadResource(resource);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
