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
    public String name = null;
    
    public long time = 0L;
    
    public byte[] body = null;
    
    public byte[] header = null;
}
