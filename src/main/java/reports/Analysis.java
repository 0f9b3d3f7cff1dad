package reports;

import data.Response;
import data.Response.Type;
import data.TestInfo;
import data.TestPattern;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;

import reports.Interpretation.Validity;
import util.MeanVariance;

/**
 * The counts and response times of one group of a test's intervals. An interval with a user
 * interrupt or a hardware error counts only as that. A target not answered is an omission, one
 * answered sooner than the anticipatory time an anticipatory target, any other a correct response
 * (its first time a response time). A non-target not answered is a correct non-response, else a
 * commission (its first time a commission time), anticipatory if sooner than the anticipatory
 * time. The first time of an answered interval after a commission is a post-commission time.
 * d' = z(H) - z(F) and beta = exp((z(F)^2 - z(H)^2) / 2), from the hit rate H (answered targets
 * per target) and false-alarm rate F (commissions per non-target); a rate of 0 becomes 1/(2N) and
 * one of 1 becomes 1 - 1/(2N), N the intervals it is over (Macmillan and Kaplan, 1985). The
 * {@link Validity} problems are checked on the group's recorded intervals.
 */
public class Analysis
{
    private static final NormalDistribution NORMAL = new NormalDistribution();

    private final String name;
    private final int size;
    private int intervals, target, nontarget, omission, anticipatoryTarget, anticipatoryNontarget, multiple,
        correctNonresponse, interrupt, error;
    private final MeanVariance correctResponse = new MeanVariance(), postCommission = new MeanVariance(),
        commissionTimes = new MeanVariance();

    /**
     * Analyze the intervals from one index to another.
     */
    private Analysis(String name, TestInfo test, List<EnumSet<Type>> types, int from, int to)
    {
        this.name = name;
        size = to - from;
        final TestPattern pattern = TestPattern.getForTest(test);
        final List<Response> responses = test.getResponses();
        for(int i = from; i < Math.min(to, responses.size()); i++)
        {
            intervals++;
            final EnumSet<Type> t = types.get(i);
            final int[] time = responses.get(i).getTime();
            interrupt += t.contains(Type.INTERRUPT) ? 1 : 0;
            error += t.contains(Type.ERROR) ? 1 : 0;
            if(t.contains(Type.INTERRUPT) || t.contains(Type.ERROR))
                continue;
            if(pattern.isTarget(i))
            {
                target++;
                if(t.contains(Type.OMISSION))
                    omission++;
                else if(t.contains(Type.ANTICIPATORY))
                    anticipatoryTarget++;
                else
                    correctResponse.add(time[0]);
            }
            else
            {
                nontarget++;
                if(!t.contains(Type.COMMISSION))
                    correctNonresponse++;
                else
                {
                    commissionTimes.add(time[0]);
                    anticipatoryNontarget += t.contains(Type.ANTICIPATORY) ? 1 : 0;
                }
            }
            if(t.contains(Type.MULTIPLE))
                multiple++;
            if(t.contains(Type.POSTCOMMISSION))
                postCommission.add(time[0]);
        }
    }

    /**
     * @param test test to analyze
     * @param anticipatoryTime responses sooner than this many milliseconds are anticipatory
     * @return one analysis per section of the test's pattern, then the two halves when there are
     *     more than two sections, then the whole test
     */
    public static List<Analysis> analyze(TestInfo test, int anticipatoryTime)
    {
        final List<EnumSet<Type>> types = test.getTypes(anticipatoryTime);
        final TestPattern pattern = TestPattern.getForTest(test);
        final int size = pattern.size(), sections = size / pattern.sectionSize();
        final List<Analysis> analyses = new ArrayList<Analysis>();
        for(int s = 0; s < sections; s++)
            analyses.add(new Analysis((sections > 2 ? "Q" : "H") + (s + 1), test, types,
                s * pattern.sectionSize(), (s + 1) * pattern.sectionSize()));
        if(sections > 2)
        {
            analyses.add(new Analysis("H1", test, types, 0, size / 2));
            analyses.add(new Analysis("H2", test, types, size / 2, size));
        }
        analyses.add(new Analysis("T", test, types, 0, size));
        return analyses;
    }

    /**
     * @return the problems that make this group invalid
     */
    EnumSet<Validity> getProblems()
    {
        final EnumSet<Validity> problems = EnumSet.noneOf(Validity.class);
        if(intervals < size)
            problems.add(Validity.INCOMPLETE);
        if(10 * (interrupt + error) > intervals)
            problems.add(Validity.INTERRUPTED);
        if(correctResponse.getResponseCount() == 0)
            problems.add(Validity.NO_RESPONSE);
        if(10 * (anticipatoryTarget + anticipatoryNontarget) > intervals)
            problems.add(Validity.ANTICIPATORY);
        if(10 * multiple > intervals)
            problems.add(Validity.MULTIPLE);
        return problems;
    }

    /**
     * @return whether every interval was recorded, with few interrupts and errors
     */
    public boolean isUsable()
    {
        final EnumSet<Validity> problems = getProblems();
        return !problems.contains(Validity.INCOMPLETE) && !problems.contains(Validity.INTERRUPTED);
    }

    /**
     * @return whether the group has none of the problems
     */
    public boolean isValid()
    {
        return getProblems().isEmpty();
    }

    /**
     * @return z of a rate of count in n, with rates of 0 and 1 corrected; NaN when n is 0
     */
    private static double z(int count, int n)
    {
        if(n == 0)
            return Double.NaN;
        final double rate = count == 0 ? 0.5 / n : count == n ? 1 - 0.5 / n : (double)count / n;
        return NORMAL.inverseCumulativeProbability(rate);
    }

    public double getDPrime()
    {
        return z(target - omission, target) - z(commissions(), nontarget);
    }

    public double getBeta()
    {
        final double hit = z(target - omission, target), falseAlarm = z(commissions(), nontarget);
        return Math.exp((falseAlarm * falseAlarm - hit * hit) / 2);
    }

    private int commissions()
    {
        return (int)commissionTimes.getResponseCount();
    }

    String getName()
    {
        return name;
    }

    public MeanVariance getCorrectResponse()
    {
        return correctResponse;
    }

    public MeanVariance getPostCommission()
    {
        return postCommission;
    }

    public MeanVariance getCommissionTimes()
    {
        return commissionTimes;
    }

    public int getTarget()
    {
        return target;
    }

    public int getNontarget()
    {
        return nontarget;
    }

    public int getOmission()
    {
        return omission;
    }

    public int getAnticipatoryTarget()
    {
        return anticipatoryTarget;
    }

    public int getAnticipatoryNontarget()
    {
        return anticipatoryNontarget;
    }

    public int getMultiple()
    {
        return multiple;
    }

    public int getCorrectNonresponse()
    {
        return correctNonresponse;
    }

    public int getInterrupt()
    {
        return interrupt;
    }

    public int getError()
    {
        return error;
    }
}
