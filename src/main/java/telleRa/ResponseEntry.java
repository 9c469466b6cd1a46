package telleRa;

/**
 * 
 * all info of response per each request
 *
 */
public class ResponseEntry {  
    /**
     * Every field starts null or zero until it is filled.
     */
    public String _$4 = null;
    
    public long _$3 = 0L;
    
    public byte[] _$2 = null;
    
    public byte[] _$1 = null;
}
