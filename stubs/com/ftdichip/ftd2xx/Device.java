package com.ftdichip.ftd2xx;

import java.util.Properties;
import java.util.zip.CRC32;

/**
 * Stand-in for an FTDI D2XX device: a test device that speaks the host's line protocol. It
 * collects what is written and, when the host polls for a reply, reads the request whole: blank
 * lines are answered "OK"; the first other line is a command, answered with the lines that the
 * reply file gives for it (a decimal CRC32 line after them when there are two or more), then
 * "OK"; the data lines that follow a command are not answered.
 */
public class Device
{
    private final Properties replies;
    private final StringBuilder written = new StringBuilder();
    private final StringBuilder reply = new StringBuilder();

    /**
     * @param replies reply lines by command, separated by "\n"
     */
    Device(Properties replies)
    {
        this.replies = replies;
    }

    public DeviceDescriptor getDeviceDescriptor()
    {
        return new DeviceDescriptor(replies.getProperty("serial"));
    }

    public void open()
    {
        purgeTransmitBuffer();
        purgeReceiveBuffer();
    }

    public void close()
    {
    }

    public void setUSBParameters(int inTransferSize, int outTransferSize)
    {
    }

    public void purgeTransmitBuffer()
    {
        written.setLength(0);
    }

    public void purgeReceiveBuffer()
    {
        reply.setLength(0);
    }

    public Port getPort()
    {
        return new Port();
    }

    /**
     * @return 0: written bytes are taken at once
     */
    public int getTransmitQueueStatus()
    {
        return 0;
    }

    public void write(int b)
    {
        written.append((char)b);
    }

    public int getReceiveQueueStatus()
    {
        if(written.length() > 0)
            answer();
        return reply.length();
    }

    public int read()
    {
        final char c = reply.charAt(0);
        reply.deleteCharAt(0);
        return c;
    }

    private void answer()
    {
        final String[] lines = written.toString().split("\r\n", -1);
        written.setLength(0);
        // The last part follows the last line end, so it is no whole line.
        for(int i = 0; i < lines.length - 1; i++)
        {
            if(!lines[i].isEmpty())
            {
                final String value = replies.getProperty(lines[i]);
                if(value != null)
                {
                    final String[] answer = value.split("\n", -1);
                    final CRC32 crc = new CRC32();
                    for(String line : answer)
                    {
                        send(line);
                        crc.update((line + "\r\n").getBytes());
                    }
                    if(answer.length > 1)
                        send(Long.toString(crc.getValue()));
                }
                send("OK");
                return;
            }
            send("OK");
        }
    }

    private void send(String line)
    {
        reply.append(line).append("\r\n");
    }
}
