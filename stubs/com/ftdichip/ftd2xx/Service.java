package com.ftdichip.ftd2xx;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the FTDI D2XX driver, which this machine lacks: it lists one stand-in
 * {@link Device} when the system property device.replies names a reply file, none otherwise.
 */
public class Service
{
    public static Device[] listDevices() throws FTD2xxException
    {
        final String file = System.getProperty("device.replies");
        if(file == null)
            return new Device[0];
        final Properties replies = new Properties();
        try(FileInputStream in = new FileInputStream(file))
        {
            replies.load(in);
        }
        catch(IOException e)
        {
            throw new FTD2xxException("Cannot read the reply file: " + e.getMessage());
        }
        return new Device[] {new Device(replies)};
    }
}
