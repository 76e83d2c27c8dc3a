package t3.utils.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Parses a single function expression and retrieves its metadata.
 */
public class FunctionExpressionParser {
  
  protected final String code;
  protected String name = null;
  protected List<String> params = null;
  protected boolean valid = true;
  protected List<String> errors = new ArrayList<String>();
  protected int line = -1;
  
  /**
   * All parsing happens in the constructor, so the getters only report state fixed here.
   */
  public FunctionExpressionParser(String code) {
    this.code = code;
    FunctionGrammarParser parser = new FunctionGrammarParser(code);
    ParseResultContext result = parser.parse();
    ExprContext tree = result.getExpr();
      // Only a top-level function expression is walked; any other tree is marked invalid with a
      // single message and never walked.
      if(tree instanceof FunctionExpressionContext) {
        FunctionWalker walker = new FunctionWalker(this);
        // The walker gets this instance and may set name, params and line while walking.
        ParseTreeWalker.DEFAULT.walk(walker, tree);
        // Syntax errors are checked after the walk, so a recovered tree can still fill in name and
        // params while isValid is false.
        if(result.getNumberOfSyntaxErrors() > 0) {
          valid = false;
        }
      } else {
        valid = false;
        errors.add("Not a function expression");
      }
  }
  
  /**
   * Returns <code>true</code> if the expression given was a valid function expression.
   *
   * @return Whether or not the expression is a function expression
   */
  public boolean isValid() {
    return valid;
  }
  
  /**
   * Retrieves the parameters of the function given as a list of strings.
   *
   * @return The parameters of the function
   */
  public List<String> getParams() {
    // Returns a copy so callers cannot change the stored list; if the walker never set params, the
    // result is an immutable empty list.
    if(params != null)
      return new ArrayList<String>(params);
    return Collections.emptyList();
  }
  
  /**
   * Retrieves the name of the function, or <code>null</code> if none was set.
   *
   * @return The name of the function
   */
  public String getName() {
    return name;
  }
  
  /**
   * Retrieves the code that was passed in.
   *
   * @return the code originally given
   */
  public String getCode() {
    return code;
  }
  
  /**
   * Retrieves the errors collected while parsing.
   * 
   * @return A copy of the list of errors
   */
  public List<String> getErrors() {
    return new ArrayList<String>(errors);
  }
}
