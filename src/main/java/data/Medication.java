package data;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * A medication the subject took for a test.
 */
@Embeddable
public class Medication
{
    private String name;
    private double dosage;
    /** Hours since the dose; the column name avoids the SQL keyword. */
    @Column(name = "doseInterval")
    private double interval;
    private boolean challenge;

    public String getName()
    {
        return name;
    }

    public double getDosage()
    {
        return dosage;
    }

    public double getInterval()
    {
        return interval;
    }

    public boolean isChallenge()
    {
        return challenge;
    }
}
