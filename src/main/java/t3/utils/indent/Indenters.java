package t3.utils.indent;

/**
 * Provides methods that return an indenter
 * 
 *
 */
public class Indenters {
	public Indenters() {
	}

	/**
	 * no indenter
	 * 
	 * @return NoIndenter
	 */
	public static Indenter noIndenter() {
		// Each call returns a new instance, because indenters hold their own line, column and
		// position state.
		return new NoIndenter();
	}

	/**
	 * spaced indenter
	 * 
	 * @return SpacedIndenter
	 */
	public static Indenter spacedIndenter() {
		return new SpacedIndenter();
	}
}
