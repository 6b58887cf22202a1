// Stand-in for the Gprinter SDK's PortParameters: the settings of one printer port.
package com.gprinter.io;

public class PortParameters {

    private int portType;
    private String ipAddr = "";
    private int portNumber;
    private String bluetoothAddr = "";
    private boolean portOpenState;

    public int getPortType() { return portType; }

    public void setPortType(int portType) { this.portType = portType; }

    public String getIpAddr() { return ipAddr; }

    public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }

    public int getPortNumber() { return portNumber; }

    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }

    public String getBluetoothAddr() { return bluetoothAddr; }

    public void setBluetoothAddr(String bluetoothAddr) { this.bluetoothAddr = bluetoothAddr; }

    public boolean getPortOpenState() { return portOpenState; }

    public void setPortOpenState(boolean portOpenState) { this.portOpenState = portOpenState; }
}
