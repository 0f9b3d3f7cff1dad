package usbd;

/**
 * A failed exchange with the device that may succeed when the command is sent again.
 */
public class USBDRetryableException extends Exception
{
    public USBDRetryableException(String message)
    {
        super(message);
    }
}
