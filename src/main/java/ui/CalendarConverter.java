/*
 * Adapts a value model that holds a Calendar so that it reads and writes a Date, which formats and
 * text components understand. Reads convert the wrapped Calendar to a Date, writes build a new
 * GregorianCalendar from the Date, and change events from the wrapped model are passed on
 * converted in the same way. A null value stays null both ways.
 */
package ui;

import com.jgoodies.binding.value.AbstractWrappedValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Shows a Calendar value model as a Date, which formats and text components understand.
 */
public class CalendarConverter extends AbstractWrappedValueModel
{
    public CalendarConverter(ValueModel calendar)
    {
        super(calendar);
    }

    /**
     * A null Calendar maps to a null Date, and any other value must be a Calendar or the cast
     * fails.
     */
    private static Date toDate(Object calendar)
    {
        return calendar == null ? null : ((Calendar)calendar).getTime();
    }

    public Object getValue()
    {
        return toDate(getWrappee().getValue());
    }

    public void setValue(Object date)
    {
        Calendar calendar = null;
        if(date != null)
        {
            // A fresh GregorianCalendar in the default time zone and locale takes the Date's
            // instant.
            calendar = new GregorianCalendar();
            calendar.setTime((Date)date);
        }
        // A null date is stored as a null Calendar, which clears the wrapped value.
        getWrappee().setValue(calendar);
    }

    @Override
    protected PropertyChangeListener createValueChangeHandler()
    {
        // Both old and new values are converted, so listeners get Dates, the same type that
        // getValue returns.
        return e -> fireValueChange(toDate(e.getOldValue()), toDate(e.getNewValue()));
    }
}
