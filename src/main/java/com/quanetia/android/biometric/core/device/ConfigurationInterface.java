/*
 * Key-value parameter store through which a device is configured before it is initialised.
 */
package com.quanetia.android.biometric.core.device;

import java.util.Map;

public interface ConfigurationInterface {
    void addParameters(Map<String, Object> param);

    void addParameter(String key, Object value);

    void removeParameter(String key);

    void clearParameters();
}
