package t3.utils.indent;

import com.google.common.base.Strings;

/**
 * Indents using four spaces.
 * Each indent level increase is equivalent to adding four spaces.
 * 
 */
public class SpacedIndenter extends Indenter {
	
	/**
	 * indent level
	 */
	protected int level = 0;
	
	/**
	 * indent unit used
	 */
	protected final String indentUnit = "    ";
	
	@Override
	public String newline() {
		return System.lineSeparator();
	}
	
	@Override
	public void increaseIndent() {
		level++;
	}
	
	@Override
	public void decreaseIndent() {
		// Clamped at zero, so an unmatched decrease leaves the level at 0 rather than making it
		// negative, which Strings.repeat would reject.
		level = Math.max(0, level - 1);
	}
	
	@Override
	public String indentation() {
		// For example, level 2 gives eight spaces.
		return Strings.repeat(indentUnit, level);
	}
	
}
