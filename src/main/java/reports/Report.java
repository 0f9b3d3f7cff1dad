package reports;
import data.TestInfo;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import javax.xml.transform.TransformerException;
import org.xml.sax.SAXException;
// PLACEHOLDER
public interface Report { void runReport(Collection<TestInfo> tests, Map<TestInfo,String> names, OutputStream output) throws IOException, SAXException, TransformerException;
void setAnticipatoryTime(int t); void setFlag(String flag); }
