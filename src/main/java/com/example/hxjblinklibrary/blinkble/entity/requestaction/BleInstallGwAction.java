/*
 * Holds the gateway address for the install command. CommandData.dataBleInstallGWIp sends the port
 * first and then the host as UTF-8 bytes.
 */
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

/**
 * Sets the gateway address.
 */
public class BleInstallGwAction extends BlinkyAction {
    /**
     * Gateway host
     */
    private String gatewayHost;
    /**
     * Gateway port
     */
    private int gatewayPort;

    public String getGatewayHost() {
        return gatewayHost;
    }

    public void setGatewayHost(String gatewayHost) {
        this.gatewayHost = gatewayHost;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    /**
     * Only the low 16 bits are sent, high byte first, so 8080 goes out as 0x1F 0x90.
     */
    public void setGatewayPort(int gatewayPort) {
        this.gatewayPort = gatewayPort;
    }
}
