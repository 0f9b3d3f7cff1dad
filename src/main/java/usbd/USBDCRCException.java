package usbd;

/**
 * The checksum of a reply did not match its lines.
 */
public class USBDCRCException extends USBDRetryableException
{
    public USBDCRCException(long expected, long actual)
    {
        super("Checksum " + actual + " does not match the expected " + expected);
    }
}
