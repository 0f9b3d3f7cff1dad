package com.ftdichip.ftd2xx;
// PLACEHOLDER
public class DeviceDescriptor { public String getManufacturer() { throw new UnsupportedOperationException("placeholder"); } public String getSerialNumber() { throw new UnsupportedOperationException("placeholder"); } public String getProductDescription() { throw new UnsupportedOperationException("placeholder"); } }
