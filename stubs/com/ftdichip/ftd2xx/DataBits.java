package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX data bits setting.
 */
public enum DataBits
{
    DATA_BITS_8
}
