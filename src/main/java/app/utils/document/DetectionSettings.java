/*
 * Defaults give SQUASH detect mode and enabled detection unless overridden.
 */
package app.utils.document;

public interface DetectionSettings 
{
	default DetectMode detectMode()
	{
		return( DetectMode.SQUASH );
	}	
	default boolean detectionEnabled()
	{
		return( true );
	}
}
