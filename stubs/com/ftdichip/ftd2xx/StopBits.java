package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX stop bits setting.
 */
public enum StopBits
{
    STOP_BITS_1
}
