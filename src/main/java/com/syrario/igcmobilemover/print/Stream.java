/*
 * Content enclosed between the stream and endstream keywords.
 */
package com.syrario.igcmobilemover.print;

public class Stream extends EnclosedContent {
    
    public Stream() {
        this.setBeginKeyword("stream", false, true);
        this.setEndKeyword("endstream", false, true);
    }
}
