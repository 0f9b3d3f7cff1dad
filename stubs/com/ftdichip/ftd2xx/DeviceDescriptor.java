package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX device descriptor of the stand-in {@link Device}.
 */
public class DeviceDescriptor
{
    private final String serialNumber;

    DeviceDescriptor(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getManufacturer()
    {
        return "FTDI (stand-in)";
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getProductDescription()
    {
        return "Test device stand-in";
    }
}
