package reports;

import data.TestInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * A report on test sessions.
 */
public interface Report
{
    /**
     * Write the report on the tests to the output.
     * 
     * @param names names for the tests, where the report uses them
     */
    void runReport(Collection<TestInfo> tests, Map<TestInfo,String> names, OutputStream output) throws IOException, SAXException, TransformerException;

    /**
     * @param anticipatoryTime responses sooner than this many milliseconds are anticipatory
     */
    void setAnticipatoryTime(int anticipatoryTime);

    void setFlag(String flag);
}
