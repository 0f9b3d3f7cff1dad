package util;

/**
 * Translation of user-visible text. Only the text as written is provided.
 */
public class I18N
{
    public static String __(String text)
    {
        return text;
    }
}
