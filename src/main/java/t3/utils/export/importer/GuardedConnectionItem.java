/*
 * A ValidatedOption that is available only when the superclass check passes and the owner tab's
 * oplog replay option is selected.
 */
package t3.utils.export.importer;

class GuardedConnectionItem extends ValidatedOption
{
	final AbstractRestoreTab owner;

	GuardedConnectionItem(AbstractRestoreTab owner, String connectionName, String databaseName, String collectionName, boolean isCollection)
	{
		super(owner, connectionName, databaseName, collectionName, isCollection);
		this.owner = owner;
	}

	@Override
	public boolean isAvailable()
	{
		return super.isAvailable()
				&& owner.oplogReplayOption.isSelected();
	}

}
