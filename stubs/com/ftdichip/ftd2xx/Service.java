package com.ftdichip.ftd2xx;
// PLACEHOLDER
public class Service { public static Device[] listDevices() throws FTD2xxException { return new Device[0]; } }
