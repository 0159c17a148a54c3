/*
 * Read-only response whose nested data holds a button label and a button URI, both plain strings.
 */
package com.talnotec.app.data.models.response.main;

public class EnvironmentResponse {

    private EnvironmentData data;

    public EnvironmentData getData() {
        return data;
    }

    public static class EnvironmentData {
        private String buttonText;
        private String buttonUri;

        public String getButtonText() {
            return buttonText;
        }

        public String getButtonUri() {
            return buttonUri;
        }
    }
}
