package t3.utils.indent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An indenter manages indentation. It provides methods to compute the new line
 * sequence and the current indentation as well as recording open and close
 * positions.
 */

public abstract class Indenter {
	
	/**
	 * 
	 * @return new line sequence
	 */
	public abstract String newline();
	
	/**
	 * 
	 * @return indentation
	 */
	public abstract String indentation();
	
	/**
	 * increase indentation level
	 * 
	 */
	public void increaseIndent() {
	}
	
	/**
	 * decreases indentation level
	 * 
	 */
	public void decreaseIndent() {
	}
	
	/**
	 * resets indenter
	 * 
	 */
	public void reset() {
	}
	
	/**
	 * Line and column are only stored here; nothing in this class advances them, so callers must
	 * keep them in step with the text they write.
	 */
	private int line = 0;
	
	/**
	 * 
	 * @return current line
	 */
	public int getLine() {
		return line;
	}
	
	/**
	 * 
	 * @param line line to be set as current
	 */
	public void setLine(int line) {
		this.line = line;
	}
	
	private int column = 0;
	
	/**
	 * gets current column
	 * 
	 * @return current column
	 */
	public int getColumn() {
		return column;
	}
	
	/**
	 * sets current column
	 * 
	 * @param column column to be set current
	 */
	public void setColumn(int column) {
		this.column = column;
	}
	
	/**
	 * list of entries
	 */
	private ArrayList entries = new ArrayList<>();
	
	/**
	 * 
	 * @return entries
	 */
	public ArrayList getEntries() {
		// Returns the live list, not a copy, so changes made through it are seen by this indenter.
		return entries;
	}
	
	private Map openPositions = new HashMap<>();
	private Map closePositions = new HashMap<>();
	
	/**
	 * 
	 * @return openPositions
	 */
	public Map getOpenPositions() {
		return openPositions;
	}
	
	/**
	 * 
	 * @return closePositions
	 */
	public Map getClosePositions() {
		return closePositions;
	}
	
	/**
	 * record open position
	 * 
	 * @param o
	 * @param i
	 */
	public void recordOpen(Object o, int i) {
		// A later call for an equal object replaces the earlier position, since positions are
		// keyed in a HashMap by equals and hashCode.
		openPositions.put(o, i);
	}
	
	/**
	 * record close position
	 * 
	 * @param o
	 * @param i
	 */
	public void recordClose(Object o, int i) {
		closePositions.put(o, i);
	}
	
	/**
	 * appends a string to the given string builder
	 * 
	 * @param builder
	 * @param s
	 */
	public void appendTo(StringBuilder builder, String s) {
		// The base version appends s unchanged; subclasses can override it to change how text is
		// written.
		builder.append(s);
	}
}
