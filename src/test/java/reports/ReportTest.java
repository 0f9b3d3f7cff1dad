/*
 * Tests the XML report and the response analysis on sessions built in memory. The test helper
 * fills one response per interval of the session's TestPattern from a function of index and target
 * flag. practice is form 0 answered only at targets, 300 ms each, and set replaces single
 * responses in it. runReport checks report figures through XPath, typesAndCounts checks response
 * types, counts and signal-detection figures, and validity checks the interpretation as responses
 * change and the session is cut short.
 */
package reports;

import static org.junit.Assert.assertEquals;

import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BiFunction;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import util.MeanVariance;

/**
 * The report, and the analysis rules on the practice form, which starts .....TTT.......T (T a target).
 */
public class ReportTest
{
    /**
     * One shared empty time array, meaning no response in that interval.
     */
    private static final int[] NONE = {};
    /**
     * JUnit builds a new instance for each test method, so changes made by set in one test never
     * reach another.
     */
    private final TestInfo practice = test(0, (i, target) -> target ? new int[] {300} : NONE);

    /** @return a test of Rep, a woman born in 1990; times answers by index and target */
    public static TestInfo test(int format, BiFunction<Integer, Boolean, int[]> times)
    {
        final TestInfo test = new TestInfo();
        test.setSubject(new SubjectInfo());
        test.getSubject().setLastName("Rep");
        test.getSubject().setBirthDate(new GregorianCalendar(1990, 0, 1));
        test.setFormat(format);
        // The pattern depends on the format, so it is looked up only after setFormat.
        final TestPattern pattern = TestPattern.getForTest(test);
        for(int i = 0; i < pattern.size(); i++)
            test.getResponses().add(new Response(times.apply(i, pattern.isTarget(i)), false, false));
        return test;
    }

    private void set(int i, boolean interrupt, boolean error, int... time)
    {
        practice.getResponses().set(i, new Response(time, interrupt, error));
    }

    @Test
    public void runReport() throws Exception
    {
        // Every seventh target unanswered, the rest at 300 to 349 ms; every tenth non-target answered.
        final TestInfo test = test(1, (i, target) -> i % (target ? 7 : 10) == 0 == target ? NONE : new int[] {300 + i % 50});
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AnalysisXMLReader().runReport(List.of(test), null, out);
        // Figures against the blocks' intervals; the norms file gives women from 18 329 ms, SD 59.
        final String s = "//statistics[@name='", t = "']/group[@name='T']/@value", target = "//isi[@target='true']",
            rt = "sum(" + target + "/response/@time) div count(" + target + "/response)";
        // Each expression is evaluated on a fresh parse of the output and the results are joined
        // with spaces, so one assertion checks all twelve in order.
        String found = "";
        for(String path : new String[] {"count(//validity/group)",
            s + "Omission Errors" + t + " = count(" + target + "[not(response)])",
            s + "Commission Errors" + t + " = count(//isi[@target='false'][response])",
            "round(" + s + "Response Time" + t + " * 1000) = round(" + rt + " * 1000)", "//norm[@name='Response Time Mean" + t,
            "round(//zscore[@name='Response Time" + t + " * 1000) = round((329 - " + rt + ") div 59 * 1000)",
            "count(//header)", "//header[@class='validity']/@result", "count(//note[@class='norm'])", "count(//block)",
            "count(//block[@name='Q4']/isi)", "count(" + target + "[not(response)]) = count(//error[@type='OMISSION'])"})
            found += XPathFactory.newInstance().newXPath()
                .evaluate(path, new InputSource(new ByteArrayInputStream(out.toByteArray()))) + " ";
        // Read in order: 7 validity groups, four equalities true, the norm text 329.000000, the
        // z-score equality true, 4 headers, the result Valid, 5 norm notes, 4 blocks, 162
        // intervals in Q4 and a matching omission count.
        assertEquals("7 true true true 329.000000 true 4 Valid 5 4 162 true ", found);
    }

    @Test
    public void typesAndCounts()
    {
        set(4, false, false, 100);
        set(5, false, false, 250);
        set(6, false, false, 120, 400);
        set(7, false, false);
        set(15, true, false, 300);
        set(8, false, true);
        // With 150 passed, the 100 and 120 ms answers come out ANTICIPATORY while the 250 ms one
        // does not.
        String types = "";
        for(int i : new int[] {4, 5, 6, 7, 15, 8, 9})
            types += practice.getTypes(150).get(i);
        assertEquals("[COMMISSION, ANTICIPATORY][POSTCOMMISSION][ANTICIPATORY, MULTIPLE][OMISSION][INTERRUPT][ERROR][]", types);
        // 15 and 8 count only as interrupt and error. Rates for d' and beta: 6/7 and 1/27 in H1;
        // 28/28 and 0/8 in H2, made 1 - 1/56 and 1/16.
        final List<Analysis> groups = Analysis.analyze(practice, 150);
        final Analysis a = groups.get(0), h2 = groups.get(1);
        final MeanVariance c = a.getCorrectResponse();
        // The correct responses are the 250 ms answer at 5 and four 300 ms answers: mean (250 + 4
        // × 300) / 5 = 290. Deviations of -40 and +10 give a sample variance of (1600 + 4 × 100) /
        // 4 = 500, and the post-commission mean 250 is index 5's answer.
        assertEquals("7 1 1 27 1 1 1 1 1 5 290.0 500.0 250.0 2.8537 2.7880 3.6343 0.3575", a.getTarget() + " "
            + a.getOmission() + " " + a.getAnticipatoryTarget() + " " + a.getNontarget() + " "
            + a.getCommissionTimes().getResponseCount() + " " + a.getAnticipatoryNontarget() + " " + a.getMultiple() + " "
            + a.getInterrupt() + " " + a.getError() + " " + c.getResponseCount() + " " + c.getMean() + " "
            + c.getVariance() + " " + a.getPostCommission().getMean() + String.format(" %.4f %.4f %.4f %.4f", a.getDPrime(), a.getBeta(),
            h2.getDPrime(), h2.getBeta()));
    }

    /** @return usable, validity, notes */
    private String interpret()
    {
        // Uses the same limit of 150 as typesAndCounts.
        final Interpretation interp = new Interpretation(practice, Analysis.analyze(practice, 150).toArray(new Analysis[0]));
        interp.interpret();
        String found = Interpretation.isUsable(practice) + " " + interp.getValidity();
        for(Interpretation.ValidityNote note : interp.getValidityNotes())
            found += ", " + note.validity.lead + " " + note.note.replaceAll(".*\\(", "(");
        return found;
    }

    @Test
    public void validity()
    {
        assertEquals("true Valid", interpret());
        // Four anticipatory responses: over a tenth of H1's 36 intervals, not of all 72.
        for(int i : new int[] {5, 6, 7, 15})
            set(i, false, false, 100);
        assertEquals("true Questionable, Anticipatory responses (H1).", interpret());
        // Keeping only the first 40 responses leaves H2 incomplete, which makes the session
        // unusable and Invalid.
        practice.setResponses(practice.getResponses().subList(0, 40));
        assertEquals("false Invalid, Incomplete (H2, T)., Anticipatory responses (H1).", interpret());
    }
}
