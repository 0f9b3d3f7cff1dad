package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX serial port settings. The stand-in {@link Device} has no serial
 * line, so they change nothing.
 */
public class Port
{
    public void setBaudRate(int baudRate)
    {
    }

    public void setDataCharacteristics(DataBits dataBits, StopBits stopBits, Parity parity)
    {
    }

    public void setFlowControl(FlowControl flowControl)
    {
    }

    public void setRTS(boolean on)
    {
    }

    public void setDTR(boolean on)
    {
    }
}
