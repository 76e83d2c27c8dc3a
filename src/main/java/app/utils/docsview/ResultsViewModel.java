package app.utils.docsview;

/**
 * What the active result view gives the documents view it belongs to: the session that the view
 * reports expansions, selection and view switches to.
 */
public class ResultsViewModel {

    private final DocsSession session;

    public ResultsViewModel(DocsSession session) {
        this.session = session;
    }

}
