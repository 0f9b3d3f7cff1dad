package data;

import javax.persistence.Embeddable;

/**
 * What the subject did in one interval of a test: the response times, in milliseconds after the
 * stimulus, and whether the interval had a user interrupt or a hardware error.
 */
@Embeddable
public class Response
{
    /**
     * The ways an interval can differ from a correct response or correct non-response.
     */
    public static enum Type
    {
        OMISSION, COMMISSION, ANTICIPATORY, MULTIPLE, POSTCOMMISSION, INTERRUPT, ERROR
    }

    /** Response times separated by commas. */
    private String times = "";
    private boolean interrupt;
    private boolean error;

    protected Response()
    {
    }

    public Response(int[] time, boolean interrupt, boolean error)
    {
        final StringBuilder b = new StringBuilder();
        for(int t : time)
            b.append(b.length() > 0 ? "," : "").append(t);
        times = b.toString();
        this.interrupt = interrupt;
        this.error = error;
    }

    public int[] getTime()
    {
        if(times.isEmpty())
            return new int[0];
        final String[] parts = times.split(",");
        final int[] time = new int[parts.length];
        for(int i = 0; i < parts.length; i++)
            time[i] = Integer.parseInt(parts[i].trim());
        return time;
    }

    public boolean isInterrupt()
    {
        return interrupt;
    }

    public boolean isError()
    {
        return error;
    }
}
