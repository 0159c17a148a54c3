/*
 * Read-only response whose nested data holds a slug and two boolean flags; flags missing from the
 * data read as false.
 */
package com.talnotec.app.data.models.authentication;

public class AppEnvironmentResponse {

    private AppEnvironmentData data;

    public AppEnvironmentData getData() {
        return data;
    }

    public static class AppEnvironmentData {
        private String slug;
        private boolean slugWebHas3;
        private boolean hasSubscriptions;

        public String getSlug() {
            return slug;
        }

        public boolean getSlugWebHas3() {
            return slugWebHas3;
        }

        public boolean getHasSubscriptions() {
            return hasSubscriptions;
        }
    }
}
