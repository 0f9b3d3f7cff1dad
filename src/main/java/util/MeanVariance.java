package util;

/**
 * The mean and sample variance of values added one by one, or a given mean and standard
 * deviation (such as a norm). With no values the mean is NaN, and with fewer than two the
 * variance is.
 */
public class MeanVariance
{
    private long count;
    private double sum;
    private double sumSquares;
    private double mean = Double.NaN;
    private double variance = Double.NaN;

    public MeanVariance()
    {
    }

    public MeanVariance(double mean, double stddev)
    {
        this.mean = mean;
        variance = stddev * stddev;
    }

    public void add(double value)
    {
        count++;
        sum += value;
        sumSquares += value * value;
        mean = sum / count;
        variance = (sumSquares - sum * mean) / (count - 1);
    }

    public double getMean()
    {
        return mean;
    }

    public double getVariance()
    {
        return variance;
    }

    public double getStddev()
    {
        return Math.sqrt(variance);
    }

    /**
     * @return number of values added
     */
    public long getResponseCount()
    {
        return count;
    }
}
