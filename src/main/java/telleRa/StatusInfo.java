package telleRa;

/**
 * Plain holder. message stays null unless set.
 */
public class StatusInfo
{
    public String name;
    public String message = null;
    public long value;
}
