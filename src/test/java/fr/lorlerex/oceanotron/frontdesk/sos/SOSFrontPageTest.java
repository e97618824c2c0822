/*
 * Checks that the welcome page links to GetCapabilities, unescaping &amp; first so either
 * ampersand form matches.
 */
package fr.lorlerex.oceanotron.frontdesk.sos;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SOSFrontPageTest {

    @Test
    public void welcomePageLinksCapabilities() throws Exception {
        assertTrue(new SOSFrontPage().getWelcomePage().replace("&amp;", "&")
                .contains("href=\"default?service=SOS&request=GetCapabilities\""));
    }
}
