/*
 * Holds the server base URL in a mutable static field that is read when ApiClient is built and
 * when request URLs are formed.
 */
package pitb.lnd.network;

public class ServerConfig {
    public static String baseUrl = "";
}
