/*
 * Opens one editor tab per comparison in a SyncContext. For each ComparisonConfig it finds the
 * source and target connections by id, builds a ComparisonView and titles the tab source→target,
 * optionally with a name and time prefix. Any exception stops the remaining configs, is logged and
 * is shown in an error dialog.
 */
package eldanex.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import t3.compare2.SyncContext;
import t3.compare2.ComparisonRunner;
import t3.compare.ui.ComparisonView;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.tabs.Editor;

class DataCompareRunner extends ComparisonRunner {

	final TabOpener shell;

	DataCompareRunner(TabOpener tabOpener) {
		shell = tabOpener;
	}

	@Override
	public void startComparison(List aList, List bList, SyncContext plan, Editor editor) {

		// Defaults: tabs are shown, there is no name prefix, and the time is now, which goes
		// unused without a prefix.
		startComparisonWithOptions(aList, bList, plan, editor, true, "", Instant.now());
	}

	@Override
	public void startComparisonWithOptions(List aList, List bList, SyncContext plan, Editor editor, boolean addToEditor, String namePrefix, Instant timeOfComparison) {

		if (plan == null) return;

		try {

			Telemetry.INSTANCE.logRanComparisonInDataCompareAndSync(plan);

			for (var config : (List<ComparisonConfig>) plan.getComparisons()) {

				var editorCanvas = editor.getFocusedControl();

				Connection2 aConn = null;

				// There is no break, so the last connection with a matching id wins; with no match
				// aConn stays null and is passed on as null.
				for (Connection2 bc : (List<Connection2>) aList) {

					if (Objects.equals(bc.getId(), config.getSourceConfig().getConnectionId())) {

						aConn = bc;
					}
				}

				Connection2 bConn = null;

				for (Connection2 bc : (List<Connection2>) bList) {

					if (Objects.equals(bc.getId(), config.getTargetConfig().getConnectionId())) {

						bConn = bc;
					}
				}

				var comparisonView = ComparisonView.create(editorCanvas, config, "New comparison", aConn, bConn, this);

				var editField = editor.createField(editorCanvas, false);

				editField.setShowClose(true);

				var time = ZonedDateTime.ofInstant(timeOfComparison, ZoneId.systemDefault());

				// With namePrefix "Run" the title begins with "Run@" plus the local ISO date-time
				// and a space; an empty prefix adds nothing.
				var timePrefix = namePrefix.isEmpty() ? new StyledString("") : new StyledString(namePrefix + "@" + time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " ");

				editField.setStyledText(timePrefix.append(Connection2.buildTitle(aConn, config.getSourceConfig().getDatabaseName(), config.getSourceConfig().getCollectionName())).append("→").append(Connection2.buildTitle(bConn, config.getTargetConfig().getDatabaseName(), config.getTargetConfig().getCollectionName())));

				editField.setControl(comparisonView);

				// With addToEditor false the field is still built and holds its view, but it is
				// not shown.
				if (addToEditor) {

					editor.showTab(editField);
				}
			}
		}
		catch (Exception e) {

			Logger.error(e);

			Dialogs.showError(shell.getShell(), "Couldn't run comparison", e);
		}
	}

	@Override
	public void stop() {

		shell.onCompareTabFocused(shell.getShell());
	}
}
