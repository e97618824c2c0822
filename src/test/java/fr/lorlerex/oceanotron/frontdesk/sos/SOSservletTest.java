/*
 * Calls the servlet's GET handler with proxy request and response objects, then checks that the
 * page it writes links to the SOS and WFS GetCapabilities URLs built from the request URL.
 */
package fr.lorlerex.oceanotron.frontdesk.sos;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class SOSservletTest {

    /**
     * Builds a proxy of the interface that returns the value for calls to the named method and
     * null for every other call. The servlet under test must therefore need only that one method
     * on each object; a call to a method with a primitive return type would fail when null is
     * unboxed.
     */
    private static <T> T proxy(final Class<T> type, final String method, final Object value) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals(method) ? value : null));
    }

    @Test
    public void indexLinksSOSAndWFSCapabilities() throws Exception {
        final StringWriter page = new StringWriter();
        final PrintWriter out = new PrintWriter(page);
        new SOSservlet().doGet(proxy(HttpServletRequest.class, "getRequestURL", new StringBuffer("http://host:8080/SOS")),
                proxy(HttpServletResponse.class, "getWriter", out));
        out.flush();
        assertTrue(page.toString().contains("href=\"http://host:8080/SOS/default?service=SOS&request=GetCapabilities\""));
        // The WFS link reuses the host and port of the request URL, with WFS in place of the SOS
        // path segment and its parameters in a different order.
        assertTrue(page.toString().contains("href=\"http://host:8080/WFS/default?request=getCapabilities&service=WFS&version=2.0.0\""));
    }
}
