package t3.eldanex.gui.results;

import app.utils.DocumentResult;

/**
 * One page of a query's result documents as a results tab shows it.
 */
public class ResultPage extends DocumentResult.Page {
}
