/*
 * An unchecked exception for document-view errors, created with a message and optionally a cause.
 */
package app.utils.docsview;

@SuppressWarnings("serial")
public class DocsViewException extends RuntimeException {

	public DocsViewException(String errorMessage) {
		super(errorMessage);
	}

	public DocsViewException(String errorMessage, Throwable throwable) {
		super(errorMessage, throwable);
	}
}
