/*
 * JUnit rule that starts a GeoService on a free loopback port and points adlib.geo.url at it.
 * After each test it stops the service and clears the property.
 */
package app.net.fetch;

import adlib.service.GeoService;

import java.io.IOException;
import java.util.Collections;

import org.junit.rules.ExternalResource;

/**
 * Runs the geo service stand-in for a test, with the app's adlib.geo.url pointing at it.
 */
public class GeoServiceRule extends ExternalResource {

    private GeoService service;

    /**
     * (Re)starts the stand-in with a one-entry table: callers whose address starts with prefix get code.
     */
    public void serve(String prefix, String code) throws IOException {

        // Stops any earlier service first, so one test can call serve again with a new table.
        after();
        // Port 0 lets the system choose a free port.
        service = new GeoService(0, Collections.singletonMap(prefix, code));
        System.setProperty("adlib.geo.url", service.url());
    }

    @Override
    protected void after() {

        if (service != null) {
            service.stop();
            service = null;
        }
        System.clearProperty("adlib.geo.url");
    }
}
