package wxservice.sensor.data;

/**
 * This interface defines the averaging, peaks, extremes and totals of the data of one sensor.
 */
public interface ISensorData
{
    /** @return the name of this sensor data. */
    public String getName();

    /** @return the name of the task that posts the data. */
    public String getSensorName();

    /** @return the scale constant of this sensor data. */
    public Number getConstant();

    /** @return true if data is available. */
    public boolean dataAvailable();

    /** @param reset resets the values if true. */
    public void reset( boolean reset );

    /** @return true if the values have been reset since the last call. */
    public boolean isReset();

    /** @return the time of the last reset in millis. */
    public long getResetTime();

    /** @param data the data value, or null to dump the samples. */
    public void putData( Number data );

    /** @return the sum of the samples. */
    public Number sigmaValue();

    /** @return the peak of the samples. */
    public Number peakValue();

    /** @return the average of the samples. */
    public Number averageValue();

    /** @return the most current sample. */
    public Number currentValue();

    /**
     * @param reset restarts the maximum if true.
     * @return the maximum value.
     */
    public Number maximumValue( boolean reset );

    /**
     * @param reset restarts the minimum if true.
     * @return the minimum value.
     */
    public Number minimumValue( boolean reset );
}
