package util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;

/**
 * Formats and parses calendar dates in the local form, rejecting text that is not wholly a date.
 */
public class SmartCalendarFormat extends java.text.Format
{
    private final DateFormat format;

    private SmartCalendarFormat(DateFormat format)
    {
        this.format = format;
        format.setLenient(false);
    }

    /**
     * @param style a {@link DateFormat} style, or a negative number for the short form
     * @return a date format of that style
     */
    public static SmartCalendarFormat getDateInstance(int style)
    {
        return new SmartCalendarFormat(DateFormat.getDateInstance(style < 0 ? DateFormat.SHORT : style));
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        return format.format(((Calendar)obj).getTime(), toAppendTo, pos);
    }

    @Override
    public Calendar parseObject(String source, ParsePosition pos)
    {
        final java.util.Date date = format.parse(source, pos);
        if(date == null)
            return null;
        final Calendar c = (Calendar)format.getCalendar().clone();
        c.setTime(date);
        return c;
    }

    @Override
    public Calendar parseObject(String source) throws ParseException
    {
        final ParsePosition pos = new ParsePosition(0);
        final Calendar date = parseObject(source, pos);
        if(date == null || pos.getIndex() != source.length())
            throw new ParseException("Not a date: " + source, pos.getErrorIndex());
        return date;
    }
}
