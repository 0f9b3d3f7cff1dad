package data;
import java.util.Map;
import util.MeanVariance;
// PLACEHOLDER
public enum Norms { VARIANCE, RESPONSE, DPRIME, COMMISSION, OMISSION;
public static Map<Norms, MeanVariance[]> getNorms(boolean visual, int format, double age, boolean male) { throw new UnsupportedOperationException("placeholder"); } }
