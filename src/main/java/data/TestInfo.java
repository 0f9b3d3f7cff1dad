/*
 * Extends the session entity with how an attention test was run (tester, device version and
 * serial, visual or auditory, format, timing) and the device's responses, one per interval, in a
 * responses table ordered by idx. getTypes walks the responses against the TestPattern picked by
 * the format and flags each interval with Response.Type values, which Analysis then counts
 * together with the raw times. getAge gives the years between the subject's birth date and the
 * test date.
 */
package data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * An attention test session: how it is run, and the responses the device recorded.
 */
@Entity
public class TestInfo extends SessionInfo
{
    private int session;
    private String tester;
    private String comments;
    private String version;
    private String serial;
    /**
     * New tests default to visual stimuli and the full format.
     */
    private boolean visual = true;
    /** 0 is the practice form, 1 the full test. */
    private int format = 1;
    /**
     * isi, onTime and offTime have no setters here, so a new test keeps these values until
     * Hibernate loads stored ones.
     */
    private int isi = 2000;
    private int onTime = 0;
    private int offTime = 100;
    /**
     * Embedded rows in medications keyed by sessionid, with no order column.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @CollectionTable(name = "medications", joinColumns = @JoinColumn(name = "sessionid"))
    private List<Medication> medications = new ArrayList<Medication>();
    /**
     * The idx column keeps list order, which must match the interval index that
     * TestPattern.isTarget and Analysis look up.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @CollectionTable(name = "responses", joinColumns = @JoinColumn(name = "sessionid"))
    @OrderColumn(name = "idx")
    private List<Response> responses = new ArrayList<Response>();

    public int getSession()
    {
        return session;
    }

    public void setSession(int session)
    {
        this.session = session;
    }

    public String getTester()
    {
        return tester;
    }

    public void setTester(String tester)
    {
        this.tester = tester;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public boolean isVisual()
    {
        return visual;
    }

    public void setVisual(boolean visual)
    {
        this.visual = visual;
    }

    public int getFormat()
    {
        return format;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }

    public int getIsi()
    {
        return isi;
    }

    public int getOnTime()
    {
        return onTime;
    }

    public int getOffTime()
    {
        return offTime;
    }

    public List<Medication> getMedications()
    {
        return medications;
    }

    public List<Response> getResponses()
    {
        return responses;
    }

    public void setResponses(List<Response> responses)
    {
        this.responses = responses;
    }

    /**
     * @return years from the subject's birth date to the test date
     */
    public double getAge()
    {
        return getAge(getSubject().getBirthDate(), getDate());
    }

    /**
     * @return years from a birth date to a date
     */
    public static double getAge(Calendar birthDate, Calendar date)
    {
        // Milliseconds divided by a mean Gregorian year of 365.2425 days, 31,556,952,000 ms, so a
        // gap of 15,778,476,000 ms gives 0.5 years; a date before the birth date gives a negative
        // age.
        return (date.getTimeInMillis() - birthDate.getTimeInMillis()) / (365.2425 * 24 * 60 * 60 * 1000);
    }

    /**
     * Classify each interval's response. A correct response or correct non-response gives an
     * empty set.
     * 
     * @param anticipatoryTime responses sooner than this many milliseconds are anticipatory
     * @return one new set per interval
     */
    public List<EnumSet<Response.Type>> getTypes(int anticipatoryTime)
    {
        // The pattern depends on the format only, so the format must be set before classifying.
        final TestPattern pattern = TestPattern.getForTest(this);
        final List<EnumSet<Response.Type>> types = new ArrayList<EnumSet<Response.Type>>();
        // Carries whether the previous interval was flagged a commission.
        boolean commission = false;
        for(int i = 0; i < responses.size(); i++)
        {
            final Response r = responses.get(i);
            final int[] time = r.getTime();
            final EnumSet<Response.Type> t = EnumSet.noneOf(Response.Type.class);
            if(time.length == 0 && pattern.isTarget(i))
                t.add(Response.Type.OMISSION);
            if(time.length > 0 && !pattern.isTarget(i))
                t.add(Response.Type.COMMISSION);
            // Only the first time decides anticipatory, for targets and non-targets alike.
            if(time.length > 0 && time[0] < anticipatoryTime)
                t.add(Response.Type.ANTICIPATORY);
            if(time.length > 1)
                t.add(Response.Type.MULTIPLE);
            // Any answered interval right after a commission gets this flag, whether it is a
            // target or not.
            if(time.length > 0 && commission)
                t.add(Response.Type.POSTCOMMISSION);
            // Interrupt and error flags are added on top of the others; Analysis then counts such
            // an interval only as these.
            if(r.isInterrupt())
                t.add(Response.Type.INTERRUPT);
            if(r.isError())
                t.add(Response.Type.ERROR);
            // Taken from this interval alone, so a commission marks just the next one: commission
            // at interval 5 and an answer at 6 flags 6, and 7 is flagged only if 6 was itself a
            // commission.
            commission = t.contains(Response.Type.COMMISSION);
            types.add(t);
        }
        return types;
    }
}
