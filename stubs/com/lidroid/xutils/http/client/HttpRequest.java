// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the request class of
// its HttpUtils, of which the code uses only the method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET("GET"), POST("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
