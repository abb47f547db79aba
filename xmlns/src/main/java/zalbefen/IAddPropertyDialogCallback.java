package zalbefen;

/**
 * Specification for the class that receives feedback from the
 * <code>AddPropertyDialog</code> of a new configuration property.
 */
public interface IAddPropertyDialogCallback
{
    /**
     * Use this configuration property to send update to service.
     *
     * @param key String configuration key.
     * @param value String value
     * @return <code>true</code> if service accepts key and value.
     */
    public boolean propertyAdded( final String key, final String value );

    /**
     * User has declined to add a new configuration property.
     */
    public void operationCanceled();
}
