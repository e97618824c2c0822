// Stand-in for the SOS host library (org.constellation), written for this project: a key-value-pair request of one service instance.
package org.constellation.ws;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KvpRequest {

    private final String serviceId;

    private final Map<String, String> parameters = new HashMap<>();

    private final String requestURL;

    public KvpRequest(final String serviceId, final Map<String, String> parameters, final String requestURL) {
        this.serviceId = serviceId;
        this.requestURL = requestURL;
        // parameter names are case-insensitive
        for (final Map.Entry<String, String> entry : parameters.entrySet()) {
            this.parameters.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getParameter(final String name) {
        return parameters.get(name.toLowerCase(Locale.ROOT));
    }

    public String getRequestURL() {
        return requestURL;
    }
}
