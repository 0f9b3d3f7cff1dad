package data;

import java.util.Random;

/**
 * The order of targets and non-targets in a test. It depends on the test's format alone and is
 * the same every time: the full test (format 1) has four sections, the first two with few
 * targets and the last two with many; the practice form (format 0) has two short sections, the
 * first with few targets and the second with many.
 */
public class TestPattern
{
    private static final TestPattern PRACTICE = new TestPattern(36, 8, 28);
    private static final TestPattern FULL = new TestPattern(162, 36, 36, 126, 126);

    private final int sectionSize;
    private final boolean[] target;

    /**
     * @param sectionSize intervals in each section
     * @param targets number of targets in each section
     */
    private TestPattern(int sectionSize, int... targets)
    {
        this.sectionSize = sectionSize;
        target = new boolean[sectionSize * targets.length];
        // A fixed seed gives the same shuffle on every run.
        final Random random = new Random(targets.length);
        for(int s = 0; s < targets.length; s++)
        {
            final int start = s * sectionSize;
            for(int i = 0; i < targets[s]; i++)
                target[start + i] = true;
            for(int i = sectionSize - 1; i > 0; i--)
            {
                final int j = random.nextInt(i + 1);
                final boolean swap = target[start + i];
                target[start + i] = target[start + j];
                target[start + j] = swap;
            }
        }
    }

    public static TestPattern getForTest(TestInfo test)
    {
        return test.getFormat() == 0 ? PRACTICE : FULL;
    }

    /**
     * @return number of intervals
     */
    public int size()
    {
        return target.length;
    }

    /**
     * @return number of intervals in one section
     */
    public int sectionSize()
    {
        return sectionSize;
    }

    public boolean isTarget(int interval)
    {
        return target[interval];
    }
}
