package reports;
import data.TestInfo;
import java.util.List;
import util.MeanVariance;
// PLACEHOLDER
public class Analysis { public static List<Analysis> analyze(TestInfo t, int a) { throw new UnsupportedOperationException("placeholder"); }
public boolean isUsable() { throw new UnsupportedOperationException("placeholder"); } public boolean isValid() { throw new UnsupportedOperationException("placeholder"); }
public MeanVariance getCorrectResponse() { throw new UnsupportedOperationException("placeholder"); } public MeanVariance getPostCommission() { throw new UnsupportedOperationException("placeholder"); } public MeanVariance getCommissionTimes() { throw new UnsupportedOperationException("placeholder"); }
public double getDPrime() { throw new UnsupportedOperationException("placeholder"); } public double getBeta() { throw new UnsupportedOperationException("placeholder"); }
public int getNontarget() { throw new UnsupportedOperationException("placeholder"); } public int getTarget() { throw new UnsupportedOperationException("placeholder"); } public int getOmission() { throw new UnsupportedOperationException("placeholder"); }
public int getAnticipatoryTarget() { throw new UnsupportedOperationException("placeholder"); } public int getAnticipatoryNontarget() { throw new UnsupportedOperationException("placeholder"); } public int getMultiple() { throw new UnsupportedOperationException("placeholder"); } public int getCorrectNonresponse() { throw new UnsupportedOperationException("placeholder"); }
public int getInterrupt() { throw new UnsupportedOperationException("placeholder"); } public int getError() { throw new UnsupportedOperationException("placeholder"); } }
