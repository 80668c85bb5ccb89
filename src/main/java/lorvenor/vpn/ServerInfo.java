/*
 * Holds one server's country, host, traffic and status as set through the setters. Java
 * serialization writes and reads it whole, so its field names and types make up the cache format.
 */
package lorvenor.vpn;

import java.io.Serializable;

/**
 * One server of the downloaded list; the list is cached with ObjectOutputStream. Status 1 means
 * reachable. Nothing sets the port, so it stays at SSTP's 443.
 */
public class ServerInfo implements Serializable {

    /**
     * Fixed, so a cached list stays readable after compatible changes to this class; changing it
     * makes earlier cache files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String country;
    private String host;
    private int totalTraffic;
    private int status;
    private int port = 443;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setTotalTraffic(int totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPort() {
        return port;
    }
}
