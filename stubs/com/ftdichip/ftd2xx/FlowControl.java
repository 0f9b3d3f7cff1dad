package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX flow control setting.
 */
public enum FlowControl
{
    NONE
}
