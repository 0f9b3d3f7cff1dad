package usbd;

/**
 * No test device is connected.
 */
public class USBDDeviceMissingException extends Exception
{
    public USBDDeviceMissingException(String message)
    {
        super(message);
    }
}
