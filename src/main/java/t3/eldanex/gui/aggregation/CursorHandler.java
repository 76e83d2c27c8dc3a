/*
 * Contract for code that binds a connection to a pipeline stage, streams a MongoDB cursor into
 * data sources under a timeout for a stage, and switches a stage's busy state.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import app.utils.connman.Connection2;
import t3.utils.query.model.DataSource2;

public interface CursorHandler {

	public void bindConnection(Connection2 conn, StageContext stage);
	
	public void bindConnectionThen(Connection2 conn, StageContext stage, Runnable afterwards);

	public void streamCursor(Connection2 conn, MongoCursor cursor, Duration timeout,
			DataSource2 dataSource, DataSource2 doAfterExecution, StageContext stage);
	
	public void setBusy(StageContext stage, boolean isBusy);
}
