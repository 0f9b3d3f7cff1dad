package usbd;

/**
 * The device gave no complete reply line in time.
 */
public class USBDNullResponseException extends USBDRetryableException
{
    public USBDNullResponseException()
    {
        super("No response from the device");
    }
}
