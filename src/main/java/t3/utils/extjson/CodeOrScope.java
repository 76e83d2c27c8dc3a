package t3.utils.extjson;

import java.util.Objects;

import org.bson.types.Code;
import org.bson.types.CodeWithScope;

/**
 * Holds either a Code or a CodeWithScope.
 * 
 *
 */
public final class CodeOrScope {
	
	/** The code. */
	private final Code code;
	
	/** The scope. */
	private final CodeWithScope scope;
	
	/**
	 * Instantiates a new code or scope.
	 *
	 * @param code the code
	 */
	public CodeOrScope(Code code) {
		// Each constructor sets exactly one field and rejects null, so exactly one of code and
		// scope is ever non-null.
		this.code = Objects.requireNonNull(code);
		this.scope = null;
	}
	
	/**
	 * Instantiates a new code or scope.
	 *
	 * @param scope the scope
	 */
	public CodeOrScope(CodeWithScope scope) {
		this.code = null;
		this.scope = Objects.requireNonNull(scope);
	}
	
	/**
	 * Checks if is code.
	 *
	 * @return true, if is code
	 */
	public boolean isCode() {
		// False means the held value is a CodeWithScope.
		return code != null;
	}
	
	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public Object getValue() {
		// Returns whichever value is set; check isCode to know which type to cast to.
		if (code == null) {
			return scope;
		} else {
			return code;
		}
	}
}
