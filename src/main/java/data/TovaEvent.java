package data;

/**
 * The events of a test schedule, each with the code the device knows it by.
 */
public enum TovaEvent
{
    TOVA_COUNT_THREE("three"),
    TOVA_COUNT_TWO("two"),
    TOVA_COUNT_ONE("one"),
    TOVA_START("tova"),
    TOVA_VISUAL_FOCUS("tvf"),
    TOVA_AUDITORY_OFF("toneoff"),
    TOVA_VISUAL_TARGET("tvt"),
    TOVA_AUDITORY_TARGET("tonetarget"),
    TOVA_VISUAL_NONTARGET("tvn"),
    TOVA_AUDITORY_NONTARGET("tonenontarget"),
    TOVA_STOP("stop");

    private final String code;

    TovaEvent(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
