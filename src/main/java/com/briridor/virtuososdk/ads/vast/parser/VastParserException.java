package com.briridor.virtuososdk.ads.vast.parser;

/**
 * Custom exception for anything that went wrong with vast parsing
 */
public class VastParserException extends Exception {
    
    /**
     * Construct an instance of VastParserException
     * @param errTag name of the vast tag with no associated item
     * @param ex the invoked exception
     */
    public VastParserException (String errTag, Throwable ex) {
        // Passing only the cause makes super.getMessage() the cause's toString(); errorCode stays
        // 0 here.
        super (ex);
        this.errorTag = errTag;
    }   
    
    /**
     * Construct an instance of VastParserException
     * @param tag name of VAST tag to the exception for
     * @param errCode Error code
     * @param ex the invoked exception
     */
    public VastParserException (String tag, int errCode, Throwable ex) {
        super (ex);
        this.errorCode = errCode;
        this.errorTag = tag;
    }
    
    /**
     * The name of the Vast tag where this error occurred
     * @return the name of the tag
     */
    public String errorOnTag() {
        return errorTag;
    }
    
    @Override
    public String getMessage() {
        // Prefixes the tag text, e.g. "Error at element IO Error", with the cause's text on the
        // next line.
        return "Error at element " + errorTag +"\n" + super.getMessage();  
    }

    private int errorCode;
    private String errorTag;   
}
