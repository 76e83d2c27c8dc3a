/*
 * Indenter whose newline and indentation strings are both empty, adding no whitespace.
 */
package t3.utils.indent;

/**
 * Indenter that doesn't indent.
 * 
 *
 */
public class NoIndenter extends Indenter {
	
	@Override
	public String newline() {
		return "";
	}
	
	@Override
	public String indentation() {
		return "";
	}
}
