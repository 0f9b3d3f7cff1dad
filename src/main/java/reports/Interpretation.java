package reports;
import data.TestInfo;
import java.util.List;
// PLACEHOLDER
public class Interpretation { public enum Validity { X; public String lead; }
public static class ValidityNote { public Validity validity; public String note; }
public Interpretation(TestInfo t, Analysis[] a) { }
public static boolean isUsable(TestInfo t) { throw new UnsupportedOperationException("placeholder"); }
public void interpret() { throw new UnsupportedOperationException("placeholder"); }
public String getValidity() { throw new UnsupportedOperationException("placeholder"); } public String getValidityColor() { throw new UnsupportedOperationException("placeholder"); } public List<ValidityNote> getValidityNotes() { throw new UnsupportedOperationException("placeholder"); }
public String getNormal() { throw new UnsupportedOperationException("placeholder"); } public String getNormalColor() { throw new UnsupportedOperationException("placeholder"); } public List<String> getNormNotes() { throw new UnsupportedOperationException("placeholder"); }
public String getSummary() { throw new UnsupportedOperationException("placeholder"); } public List<String> getPatternNotes() { throw new UnsupportedOperationException("placeholder"); } }
