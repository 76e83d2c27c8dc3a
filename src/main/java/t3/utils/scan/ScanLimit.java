/*
 * Node cap and created-node count, shared by reference through one mergeLimited call.
 */
package t3.utils.scan;

class ScanLimit
{
	int limit;
	int count;
}
