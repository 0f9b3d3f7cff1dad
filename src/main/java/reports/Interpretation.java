package reports;

import data.Norms;
import data.TestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.MeanVariance;

/**
 * What a test's analyses say, by these rules:
 * <ul>
 * <li>Validity: each group is checked for the problems of {@link Validity}. The test is Valid
 * (green) when no group has one, Invalid (red) when the whole test (T) has one, Questionable
 * (yellow) otherwise. Each problem found gives a note naming its groups.</li>
 * <li>Norms: each measure of the whole test gets a z-score against its norm, signed so that
 * below zero is worse (a higher d' is better, a lower figure for the rest). Below -1.65 is not
 * within normal limits (red), below -1 borderline (yellow), else within (green); the test takes
 * the worst. Each measure gives a note.</li>
 * <li>Summary: the two results in a sentence; an invalid test is not judged against the
 * norms.</li>
 * <li>Patterns: a note for each measure whose z-scores in the first half (H1; in the full test,
 * where targets are rare) and the second (H2, where they are frequent) differ by 1 or more.</li>
 * </ul>
 */
public class Interpretation
{
    /**
     * What can make a group of intervals invalid; the first two also make it unusable.
     */
    public enum Validity
    {
        INCOMPLETE("Incomplete", "Not every interval was recorded"),
        INTERRUPTED("Interrupts and errors", "User interrupts or hardware errors in over a tenth of the intervals"),
        NO_RESPONSE("No correct responses", "No target was answered in time"),
        ANTICIPATORY("Anticipatory responses",
            "Over a tenth of the intervals answered sooner than the anticipatory time"),
        MULTIPLE("Multiple responses", "More than one response in over a tenth of the intervals");

        public final String lead;
        private final String text;

        Validity(String lead, String text)
        {
            this.lead = lead;
            this.text = text;
        }
    }

    /**
     * A problem found, with the note on it.
     */
    public static class ValidityNote
    {
        public final Validity validity;
        public final String note;

        ValidityNote(Validity validity, String note)
        {
            this.validity = validity;
            this.note = note;
        }
    }

    /** Measure names, in the order of the Norms constants. */
    private static final String[] MEASURES = {"Response time variability", "Response time", "D prime",
        "Commission errors (%)", "Omission errors (%)"};
    private static final String[] COLORS = {"green", "yellow", "red"};
    private static final String[] NORMAL = {"Within normal limits", "Borderline", "Not within normal limits"};

    private final TestInfo test;
    private final Analysis[] analysis;
    private Map<Norms,MeanVariance[]> norms;
    private String validity, validityColor, normal, normalColor, summary;
    private final List<ValidityNote> validityNotes = new ArrayList<ValidityNote>();
    private final List<String> normNotes = new ArrayList<String>();
    private final List<String> patternNotes = new ArrayList<String>();

    /**
     * @param test test analyzed
     * @param analysis its analyses, the whole test last and the halves before it
     */
    public Interpretation(TestInfo test, Analysis[] analysis)
    {
        this.test = test;
        this.analysis = analysis;
    }

    /**
     * @return whether the whole test is usable: every interval recorded, with few interrupts and
     *     errors
     */
    public static boolean isUsable(TestInfo test)
    {
        final List<Analysis> analysis = Analysis.analyze(test, 0);
        return analysis.get(analysis.size() - 1).isUsable();
    }

    /**
     * @return the z-score of a measure in a group, below zero worse than the norm
     */
    private double z(Norms measure, int group)
    {
        final Analysis a = analysis[group];
        final double[] values = {a.getCorrectResponse().getStddev(), a.getCorrectResponse().getMean(), a.getDPrime(),
            100.0 * a.getCommissionTimes().getResponseCount() / a.getNontarget(),
            100.0 * a.getOmission() / a.getTarget()};
        final MeanVariance norm = norms.get(measure)[group];
        return (norm.getMean() - values[measure.ordinal()]) / norm.getStddev() * (measure == Norms.DPRIME ? -1 : 1);
    }

    /**
     * @return 0 within normal limits (or NaN), 1 borderline, 2 not within normal limits
     */
    private static int level(double z)
    {
        return z < -1.65 ? 2 : z < -1 ? 1 : 0;
    }

    /**
     * Apply the rules.
     */
    public void interpret()
    {
        final int t = analysis.length - 1;
        for(Validity v : Validity.values())
        {
            final List<String> groups = new ArrayList<String>();
            for(Analysis a : analysis)
                if(a.getProblems().contains(v))
                    groups.add(a.getName());
            if(!groups.isEmpty())
                validityNotes.add(new ValidityNote(v, v.text + " (" + String.join(", ", groups) + ")."));
        }
        final int valid = !analysis[t].isValid() ? 2 : validityNotes.isEmpty() ? 0 : 1;
        validity = new String[] {"Valid", "Questionable", "Invalid"}[valid];
        validityColor = COLORS[valid];

        norms = Norms.getNorms(test.isVisual(), test.getFormat(), test.getAge(), test.getSubject().isMale());
        int worst = 0;
        final List<String> off = new ArrayList<String>();
        for(Norms n : Norms.values())
        {
            final double z = z(n, t);
            normNotes.add(String.format("%s: z-score %.2f, %s.", MEASURES[n.ordinal()], z,
                Double.isNaN(z) ? "no figure" : NORMAL[level(z)].toLowerCase()));
            if(level(z) > 0)
                off.add(MEASURES[n.ordinal()]);
            worst = Math.max(worst, level(z));
        }
        normal = NORMAL[worst];
        normalColor = COLORS[worst];
        summary = valid == 2 ? "The test is invalid, so its results are not judged against the norms."
            : "The test is " + validity.toLowerCase() + " and its results are " + normal.toLowerCase()
                + (off.isEmpty() ? "." : " (" + String.join(", ", off) + ").");

        for(Norms n : Norms.values())
        {
            final double h1 = z(n, t - 2), h2 = z(n, t - 1);
            if(Math.abs(h1 - h2) >= 1)
                patternNotes.add(String.format("%s compares worse with the norm in %s than in %s (z-score %.2f "
                    + "against %.2f).", MEASURES[n.ordinal()], h1 < h2 ? "H1" : "H2", h1 < h2 ? "H2" : "H1",
                    Math.min(h1, h2), Math.max(h1, h2)));
        }
        if(patternNotes.isEmpty())
            patternNotes.add("The two halves compare alike with the norms.");
    }

    public String getValidity()
    {
        return validity;
    }

    public String getValidityColor()
    {
        return validityColor;
    }

    public List<ValidityNote> getValidityNotes()
    {
        return validityNotes;
    }

    public String getNormal()
    {
        return normal;
    }

    public String getNormalColor()
    {
        return normalColor;
    }

    public List<String> getNormNotes()
    {
        return normNotes;
    }

    public String getSummary()
    {
        return summary;
    }

    public List<String> getPatternNotes()
    {
        return patternNotes;
    }
}
