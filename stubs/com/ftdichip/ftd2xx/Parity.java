package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX parity setting.
 */
public enum Parity
{
    NONE
}
