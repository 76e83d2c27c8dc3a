/*
 * An export descriptor is built for the chosen format, and the given source is attached to it. The
 * SQL descriptor also copies the source's type key into its options, and the collection descriptor
 * gets a target collection. Unlisted formats throw IllegalStateException.
 */
package t3.utils.export.unit;

import t3.utils.export.ExportFormat;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.model.CollectionSelection;
import t3.utils.export.model.ExportSource;

public class ExportUnitFactory
{
	public static ExportDescriptor create( ExportDataSource source, ExportFormat ExportFormat )
	{
		switch ( ExportFormat )
		{
		case JSON:
		{
			JsonExportDescriptor params = new JsonExportDescriptor();
			params.setSource( source );

			return params;
		}
		case CSV:
		{
			CsvExportDescriptor params = new CsvExportDescriptor();
			params.setSource( source );

			return params;
		}
		case SQL:
		{
			SqlExportDescriptor params = new SqlExportDescriptor();
			params.setSource( source );

			// The SQL options take their type key from the source itself.
			params.getSqlOptions().typeKey = source.getTypeKey();

			return params;
		}
		case MONGODUMP:
			{
				MongoDumpExportDescriptor params = new MongoDumpExportDescriptor();
				params.setSource( source );

				return params;
			}
		case COLLECTION:
			{
				CollectionExportDescriptor params = new CollectionExportDescriptor();
				params.setSource( source );

				// The target stays in the source's connection and database. Example: source
				// "shop"."orders" gives target "shop"."orders_exported".
				params.setTarget(new ExportSource(
				new CollectionSelection( source.getConnectionId(), source.getDatabaseName(),
						source.getCollectionName() + "_exported" ) ) );

				return params;
			}
		default:
			throw new IllegalStateException( "Export unit creation for " + ExportFormat + " undefined." );
		}
	}
}
