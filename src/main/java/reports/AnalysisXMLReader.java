/*
 * Produces a SAX event stream describing test sessions rather than reading XML. parse opens a
 * sessions element carrying the report date, time, program version and device serial, then
 * generate emits one tova element per test with subject and test attributes, per-group validity
 * flags, medications, statistics, z-scores against norms, interpretation headers and notes, and
 * every response grouped into blocks. The write, stat, zscore and norm helpers turn one value per
 * data group into group children. The handler and groupNames fields are shared state: parse must
 * set the handler first, and analyze must set groupNames for the current test before any helper
 * writes. runReport serializes the events to a stream through an identity transformer.
 */
package reports;

import data.Medication;
import data.Norms;
import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import usbd.USBD;

import util.DownloadUpdate;
import util.MeanVariance;

import xml.Element;
import xml.EndElement;
import xml.SimpleSAXReader;
import xml.SimpleXMLReader;

/**
 * Generate XML reports from test analysis data.
 */
public class AnalysisXMLReader implements SimpleSAXReader, Report
{
	static public enum Page {INTRO, INTERP, PATTERNS, NORMS, ADHD, TABLES, RAWGRAPHS, ERRORGRAPHS, HISTOGRAMS };
	
	protected static final DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
	/**
	 * The report date uses this fixed year/month/day pattern whatever the locale, while birth and
	 * test dates use the locale's short date style.
	 */
	protected static final DateFormat reportDate = new SimpleDateFormat("yyyy/MM/dd");
	protected static final DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
	protected static final NumberFormat number = NumberFormat.getInstance();
	
	static {
	    // Used for medication dosage and interval, so 0.3333 is written as "0.33" and 1.5 as
	    // "1.5".
	    number.setMaximumFractionDigits(2);
	}
	
	/**
	 * Ordered so that analyze can take a tail of it: with 3 analyses the names are H1, H2, T; with
	 * 7 they are all of Q1 to T.
	 */
	protected static final String[] allGroups = {"Q1","Q2","Q3","Q4","H1","H2","T"};
    
	/**
	 * Default threshold in milliseconds, kept when the empty constructor is used and
	 * setAnticipatoryTime is never called.
	 */
	protected int anticipatoryTime = 150;
    protected ContentHandler handler;
    protected Collection<TestInfo> tests; 
    /**
     * Indexed in step with the Analysis array of the test being generated, so group i is labelled
     * groupNames[i].
     */
    protected String[] groupNames; // names of data subsets (e.g. Q1-Q4, H1-H2)

    /**
     * Create an empty analysis reader.
     */
    public AnalysisXMLReader() {}
    
    /**
     * Create an analysis reader for tests.
     * 
     * @param tests collection of tests 
     * @param anticipatoryTime anticipatory response threshold
     */
    public AnalysisXMLReader(Collection<TestInfo> tests, int anticipatoryTime)
    {
    	setAnticipatoryTime(anticipatoryTime);
    	setTests(tests);
	}

    /**
     * Set the collection of session tests to analyze and report.
     * 
     * @param tests collection of tests
     */
    public void setTests(Collection<TestInfo> tests)
    {
    	this.tests = tests;
    }
    
	private static Element element(String name)
	{
		return new Element("", "", name);
	}
	/**
	 * Emits one kind element with name and units attributes, then one group child per value.
	 * values, ratios and groupNames must each have at least values.length entries. Doubles are
	 * formatted with %f (six decimals), other numbers with toString; a ratio, when given, is
	 * written as a separate attribute, e.g. commission count 5 with ratio 200.
	 */
	private void write(String kind, String name, String units, Number[] values, Number[] ratios) throws SAXException
	{
		EndElement write = element(kind).attr("name", name).attr("units", units).start(handler);
		for(int i=0;i<values.length;i++)
		{
		    Element group = element("group").attr("name", groupNames[i]);
			if(values[i] instanceof Double)
			    group.attr("value", String.format("%f", values[i]));
			else
			    group.attr("value", values[i].toString());
			if(ratios != null)
			    group.attr("ratio", ratios[i].toString());
			group.start(handler).end();
		}
		write.end();
	}
	private void stat(String name, String units, Number[] values) throws SAXException
	{
		write("statistics", name, units, values, null);
	}
	private void stat(String name, String units, Number[] values, Number[] ratios) throws SAXException
	{
		write("statistics", name, units, values, ratios);
	}
	private void zscore(String name, Number[] raw, MeanVariance[] norm, int sign) throws SAXException
	{
		// Each value is (norm mean - raw) / norm stddev, times sign. Example: mean 400, raw 450,
		// stddev 50, sign 1 gives -1.0; with sign -1, as used for D prime, mean 3, raw 4, stddev
		// 0.5 gives 2.0. norm must have at least raw.length entries.
		Number[] values = new Number[raw.length];
		for(int i=0;i<raw.length;i++)
			values[i] = (norm[i].getMean()-raw[i].doubleValue())/norm[i].getStddev() * sign;
		write("zscore", name, null, values, null);
	}
	private void norm(String name, Number[] values) throws SAXException
	{
		write("norm", name, null, values, null);
	}
	
    private void header(String klass, String title, String result, String color) throws SAXException
	{
        element("header")
            .attr("class", klass)
            .attr("result", result)
            .attr("color", color)
            .start(handler)
            .characters(title.toCharArray())
            .end();
	}
	private void note(String klass, String lead, String content) throws SAXException
	{
	    element("note")
	        .attr("class", klass)
	        .attr("lead", lead)
	        .start(handler)
	        .characters(content.toCharArray())
	        .end();
	}
	private Analysis[] analyze(TestInfo test)
	{
		// Also sets groupNames as a side effect. The copy takes the last length names of
		// allGroups, so it assumes at most seven analyses; more would make arraycopy throw.
		List<Analysis> analysis = Analysis.analyze(test, anticipatoryTime);
		int length = analysis.size();
		
		groupNames = new String[length];
		System.arraycopy(allGroups, allGroups.length-length, groupNames, 0, length);
		
		return analysis.toArray(new Analysis[length]);
	}

	/**
	 * {@inheritDoc}
	 * The anticipatory time is taken as a constant for all tests.
	 */
	public void parse(ContentHandler handler) throws IOException, SAXException
	{
		// Stored in the field because every helper writes to this handler rather than taking it as
		// a parameter.
		this.handler = handler;
		Date today = new Date();
		// Stays "N/A" when any exception is thrown while reading the device serial, so a missing
		// device does not stop the report.
		String serial = "N/A";
        try
        {
            serial = new USBD().getSerialNumber();
        }
        catch(Exception e)
        {
            // no device
        }
		handler.startDocument();
		EndElement sessions = element("sessions")
		    .attr("report-date", reportDate.format(today.getTime()))
		    .attr("report-time", time.format(today.getTime()))
		    .attr("version", DownloadUpdate.getCurrentVersion())
		    .attr("serial", serial)
		    .start(handler);
		// Tests are written in the collection's iteration order; setTests must have been called
		// before parse.
		for(TestInfo test : tests)
			generate(test);
		sessions.end();
		handler.endDocument();
	}
	private void interpret(TestInfo test, Analysis[] analysis) throws SAXException
	{
		// interpret() fills the interpretation, so it runs before any of the getters used below.
		Interpretation interp = new Interpretation(test, analysis);
		interp.interpret();
		header("validity", "Test and Response Validity", interp.getValidity(), interp.getValidityColor());
		for(Interpretation.ValidityNote note : interp.getValidityNotes())
		 note("validity", note.validity.lead, note.note);
		header("norm", "Comparison to the Normative Sample", interp.getNormal(), interp.getNormalColor());
		for(String note : interp.getNormNotes())
		 note("norm", null, note);
		header("adhd", "Attention Impairment Index", null, null);
		header("summary", "TOVA Interpretation Summary", null, null);
		note("summary", null, interp.getSummary());
		for(String note : interp.getPatternNotes())
		 note("patterns", null, note);
	}
	private void generate(TestInfo test) throws IOException, SAXException
	{
		SubjectInfo subject = test.getSubject();
		EndElement tova = element("tova")
			.attr("subjectid", Integer.toString(subject.getSubject()))
			.attr("session", Integer.toString(test.getSession()))
			.attr("name", subject.getName())
			.attr("gender", subject.isMale() ? "Male" : "Female")
			.attr("birth-date", date.format(subject.getBirthDate().getTime()))
			.attr("age", String.format("%f", test.getAge()))
            .attr("agestring", SubjectInfo.ageString(test.getAge()))
            .attr("tester", test.getTester())
			.attr("test-date", date.format(test.getDate().getTime()))
			.attr("test-time", time.format(test.getDate().getTime()))
			.attr("version", test.getVersion())
			.attr("serial", test.getSerial())
			.attr("type", test.isVisual() ? "Visual" : "Auditory")
			.attr("format", Integer.toString(test.getFormat()))
			.attr("isi", Integer.toString(test.getIsi()))
			.attr("on-time", Integer.toString(test.getOnTime()))
			.attr("off-time", Integer.toString(test.getOffTime()))
			.attr("anticipatory-time", Integer.toString(anticipatoryTime))
			.attr("comments", test.getComments())
			.attr("usable", Interpretation.isUsable(test))
			.start(handler);
		// Norms are chosen by modality, format, age and sex; each map entry holds one MeanVariance
		// per group and is used for a z-score or norm row.
		Map<Norms,MeanVariance[]> norms = Norms.getNorms(test.isVisual(), test.getFormat(), test.getAge(), subject.isMale());
		Analysis[] analysis = analyze(test);
		EndElement validity = element("validity").start(handler);
		for(int i=0;i<analysis.length;i++)
			element("group")
				.attr("name", groupNames[i])
				.attr("usable", analysis[i].isUsable())
				.attr("valid", analysis[i].isValid())
				.start(handler).end();
		validity.end();
		for(Medication m : test.getMedications())
			element("medication")
				.attr("challenge", m.isChallenge())
				.attr("dosage", number.format(m.getDosage()))
				.attr("interval", number.format(m.getInterval()))
				.start(handler)
				.characters(m.getName().toCharArray())
				.end();
		// raw and total are reused for the commission and omission counts, each filled in full
		// before it is written.
		Integer[] raw = new Integer[analysis.length], total = new Integer[analysis.length];
		// values is overwritten entry by entry before each stat, zscore or norm call; reuse works
		// because write reads the array immediately.
		Number[] values = new Number[analysis.length];
		for(int i=0;i<values.length;i++)
			values[i] = Math.sqrt(analysis[i].getCorrectResponse().getVariance());
		stat("RT Variability", "msec", values);
		zscore("RT Variability", values, norms.get(Norms.VARIANCE), 1);
		// These loops run over norm.length rather than analysis.length, so the response norms must
		// have one entry per group.
		MeanVariance[] norm = norms.get(Norms.RESPONSE);
		for(int i=0;i<norm.length;i++)
			values[i] = norm[i].getMean();
		norm("Response Time Mean", values);
		for(int i=0;i<norm.length;i++)
			values[i] = norm[i].getStddev();
		norm("Response Time StdDev", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getCorrectResponse().getMean();
		stat("Response Time", "msec", values);
		zscore("Response Time", values, norm, 1);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getPostCommission().getResponseCount();
		stat("Post-commission Responses", "#", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getPostCommission().getMean();
		stat("Post-commission Response Time", "msec", values);
		for(int i=0;i<values.length;i++)
			values[i] = Math.sqrt(analysis[i].getPostCommission().getVariance());
		stat("Post-commission Variability", "msec", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getDPrime();
		stat("D Prime", null, values);
		zscore("D Prime", values, norms.get(Norms.DPRIME), -1);
		for(int i=0;i<values.length;i++)
		{
			// Impulsivity is commissions as a percentage of nontargets: 5 commissions out of 200
			// nontargets gives 2.5. The 100.0 forces double division, so a zero total yields
			// Infinity or NaN instead of an exception.
			raw[i] = (int)analysis[i].getCommissionTimes().getResponseCount();
			total[i] = analysis[i].getNontarget();
			values[i] = 100.0*raw[i] / total[i];
		}
		// The total is passed as the ratio, so each group carries both the error count and its
		// denominator.
		stat("Commission Errors", "#", raw, total);
		stat("Impulsivity", "%", values);
		// The commission z-score is computed from the percentage, not the raw count.
		zscore("Commission Errors", values, norms.get(Norms.COMMISSION), 1);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getCommissionTimes().getMean();
		stat("Commission Response Time", "msec", values);
		for(int i=0;i<values.length;i++)
		{
			raw[i] = analysis[i].getOmission();
			total[i] = analysis[i].getTarget();
			values[i] = 100.0*raw[i] / total[i];
		}
		stat("Omission Errors", "#", raw, total);
		stat("Inattention", "%", values);
		zscore("Omission Errors", values, norms.get(Norms.OMISSION), 1);
		// Anticipatory responses to both stimulus kinds as a percentage of all stimuli: 3 plus 1
		// out of 100 plus 200 stimuli gives about 1.33.
		for(int i=0;i<values.length;i++)
			values[i] = 100.0*(analysis[i].getAnticipatoryTarget()+analysis[i].getAnticipatoryNontarget())/(analysis[i].getTarget()+analysis[i].getNontarget());
		stat("Anticipatory Responses", "%", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getAnticipatoryNontarget();
		stat("Anticipatory Nontargets", "#", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getAnticipatoryTarget();
		stat("Anticipatory Targets", "#", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getMultiple();
		stat("Multiple Responses", "#", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getCorrectResponse().getResponseCount();
		stat("Correct Responses", "#", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getCorrectNonresponse();
		stat("Correct Nonresponses", "#", values);
		for(int i=0;i<values.length;i++)
			values[i] = analysis[i].getBeta();
		stat("Beta", null, values);
        for(int i=0;i<values.length;i++)
            values[i] = analysis[i].getInterrupt();
        stat("User interrupts", "#", values);
        for(int i=0;i<values.length;i++)
            values[i] = analysis[i].getError();
        stat("Hardware errors", "#", values);
		// Interpretation headers and notes follow the statistics inside the same tova element.
		interpret(test, analysis);
		TestPattern pattern = TestPattern.getForTest(test);
		List<EnumSet<Response.Type>> types = test.getTypes(anticipatoryTime);
		List<Response> responses = test.getResponses();
		// isi counts responses across the whole test and is only advanced in the inner loop, while
		// i counts blocks. With 650 responses and a section size of 200 there are four blocks, the
		// last holding 50.
		int blockLength = pattern.sectionSize();
		for(int isi=0,i=0;isi<responses.size();i++)
		{
			EndElement block = element("block").attr("name", groupNames[i]).start(handler);
			int hi = Math.min(responses.size(), isi+blockLength);
			for(Response r : responses.subList(isi, hi))
			{
				EnumSet<Response.Type> t = types.get(isi);
				// MULTIPLE is dropped from the set so that it is not emitted as an error element
				// below.
				t.remove(Response.Type.MULTIPLE);
				EndElement target = element("isi").attr("target", pattern.isTarget(isi)).start(handler);
				for(int time : r.getTime())
				{
					Element response = element("response").attr("time", String.valueOf(time));
					// remove returns true only the first time, so only the first response of an
					// interval is flagged as post-commission, and the flag no longer appears among
					// the error types.
					if(t.remove(Response.Type.POSTCOMMISSION))
						response.attr("postCommission", "true");
					response.start(handler).end();
				}
				// Whatever types remain after the removals are written as error elements after all
				// responses of the interval.
				for(Response.Type e : t)
					element("error").attr("type", e.toString()).start(handler).end(); 
				target.end();
				isi++;
			}
			block.end();
		}
		
		tova.end();
    }

    /**
     * Write the session XML document for the tests to the output unchanged.
     * 
     * @param tests test records
     * @param names unused
     * @param output output stream to write to
     * @throws TransformerException on transformer failure
     * @throws SAXException on reader failure
     * @throws IOException on reader or output I/O error
     */
    public void runReport(Collection<TestInfo> tests, Map<TestInfo,String> names, OutputStream output) throws IOException, SAXException, TransformerException
    {
        // A transformer built without a stylesheet copies its input to the output unchanged.
        Transformer id = TransformerFactory.newInstance().newTransformer();
        setTests(tests);
        // The transform drives this object's parse, so the SAX events from generate become the
        // serialized document.
        SAXSource source = SimpleXMLReader.getSource(this);
        id.transform(source, new StreamResult(output));
    }
	
    /**
     * Set the threshold for anticipatory responses.
     * @param anticipatoryTime anticipatory threshold in milliseconds
     */
	public void setAnticipatoryTime(int anticipatoryTime)
	{
		// Takes effect on the next parse; it sets the analysis threshold, the response types and
		// the anticipatory-time attribute.
		this.anticipatoryTime = anticipatoryTime;
	}

	/**
	 * {@inheritDoc}
	 * This currently has no effect.
	 */
    public void setFlag(String flag) {}
}
