package t3.utils.pairs;

/**
 * One of the two sides of a compared or copied pair of collections: the source or the target.
 */
public enum EndpointSide {
	SOURCE,
	TARGET
}
