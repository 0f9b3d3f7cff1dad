package com.ftdichip.ftd2xx;

/**
 * Stand-in for the FTDI D2XX driver's failure.
 */
public class FTD2xxException extends Exception
{
    public FTD2xxException(String message)
    {
        super(message);
    }
}
