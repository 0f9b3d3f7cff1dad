package data;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Scanner;

import util.MeanVariance;

/**
 * The measures that have norms. The norms come from the file norms.txt next to this class, whose
 * values are illustrative and made up.
 */
public enum Norms
{
    /** Standard deviation of the correct response times, in ms. */
    VARIANCE,
    /** Mean correct response time, in ms. */
    RESPONSE,
    DPRIME,
    /** Commissions per non-target, in percent. */
    COMMISSION,
    /** Omissions per target, in percent. */
    OMISSION;

    /**
     * @param visual visual test, else auditory
     * @param format test format; the practice form (0) takes the H1, H2 and T norms
     * @param age age in years at the test, which picks the age band
     * @param male sex
     * @return per measure, a mean and standard deviation per analysis group
     */
    public static Map<Norms, MeanVariance[]> getNorms(boolean visual, int format, double age, boolean male)
    {
        final Map<Norms, MeanVariance[]> norms = new EnumMap<Norms, MeanVariance[]>(Norms.class);
        final String key = (visual ? "V " : "A ") + (male ? "M " : "F ");
        try(Scanner in = new Scanner(Norms.class.getResourceAsStream("norms.txt"), "UTF-8"))
        {
            // The bands go up in age, so the last line that fits is of the subject's band.
            while(in.hasNextLine())
            {
                final String line = in.nextLine();
                final String[] f = line.split("[ /]");
                if(!line.startsWith(key) || Double.parseDouble(f[2]) > age)
                    continue;
                final MeanVariance[] groups = new MeanVariance[7];
                for(int i = 0; i < groups.length; i++)
                    groups[i] = new MeanVariance(Double.parseDouble(f[4 + 2 * i]), Double.parseDouble(f[5 + 2 * i]));
                norms.put(valueOf(f[3]), format == 0 ? Arrays.copyOfRange(groups, 4, 7) : groups);
            }
        }
        return norms;
    }
}
