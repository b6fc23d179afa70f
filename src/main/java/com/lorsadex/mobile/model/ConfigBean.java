/*
 * Gson fills the fields by name from the answer's "config" object. The two agreement URLs use
 * camel case and the rest snake case. Every value is a String, so switches and flags arrive as
 * text, and any absent field stays null.
 */
package com.lorsadex.mobile.model;

/**
 * The answer to the config request.
 */
public class ConfigBean {
    /**
     * Null when the answer has no "config" key, so callers must check getConfig before use.
     */
    private Config config;

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private String userProtocolUrl;
        private String privacyProtocolUrl;
        private String protocol_switch;
        private String examining;
        private String oaid_cert;
        private String fake_auth;

        public String getUserProtocolUrl() {
            return userProtocolUrl;
        }

        public String getPrivacyProtocolUrl() {
            return privacyProtocolUrl;
        }

        public String getProtocol_switch() {
            return protocol_switch;
        }

        public String getExamining() {
            return examining;
        }

        public String getOaid_cert() {
            return oaid_cert;
        }

        public String getFake_auth() {
            return fake_auth;
        }

        @Override
        public String toString() {
            // Shows every field on one line for logging, with absent ones as "null".
            return "Config{userProtocolUrl=" + userProtocolUrl + ", privacyProtocolUrl=" + privacyProtocolUrl
                    + ", protocol_switch=" + protocol_switch + ", examining=" + examining
                    + ", oaid_cert=" + oaid_cert + ", fake_auth=" + fake_auth + "}";
        }
    }
}
