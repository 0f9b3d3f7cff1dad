package usbd;

/**
 * The device answered a command with its own "Error: " reply.
 */
public class USBDErrorException extends Exception
{
    public USBDErrorException(String message)
    {
        super(message);
    }
}
