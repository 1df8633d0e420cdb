/*
 * Sets up enclosed content that begins with << and ends with >>.
 */
package com.syrario.igcmobilemover.print;

public class Dictionary extends EnclosedContent {
	
	//
    // Constructors
    //
    public Dictionary () { 
		setBeginKeyword("<<", false, true);
		setEndKeyword(">>", false, true);
	};

}
