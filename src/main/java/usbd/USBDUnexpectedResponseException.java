package usbd;

/**
 * The device sent a reply of the wrong form.
 */
public class USBDUnexpectedResponseException extends USBDRetryableException
{
    public USBDUnexpectedResponseException(String message)
    {
        super(message);
    }
}
