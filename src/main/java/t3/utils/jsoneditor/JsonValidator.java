/*
 * Declares a check of JSON text that reports failure by returning false or throwing
 * JsonValidationException.
 */
package t3.utils.jsoneditor;

public interface JsonValidator {

	boolean validateJson(String json, boolean finalCheck) throws JsonValidationException;

}
