package util;
// PLACEHOLDER
public class MeanVariance { public double getMean() { throw new UnsupportedOperationException("placeholder"); } public double getVariance() { throw new UnsupportedOperationException("placeholder"); } public double getStddev() { throw new UnsupportedOperationException("placeholder"); } public long getResponseCount() { throw new UnsupportedOperationException("placeholder"); } }
