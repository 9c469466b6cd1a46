package telleRa;

/**
 * One row of the url statistics dialog.
 */
public class IIllllllIIllIIII
{
}
