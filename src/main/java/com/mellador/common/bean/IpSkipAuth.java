/*
 * Nested holder for the city that the ip lookup returns.
 */
package com.mellador.common.bean;

/**
 * The "data" of the ip-city lookup (common/is/v2/is).
 */
public class IpSkipAuth {
    public Info info;

    public static class Info {
        public String city;
    }
}
