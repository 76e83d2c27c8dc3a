package eldanex.gui;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.actions.Action2;
import t3.eldanex.gui.actions.TreeOwner;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.editor.EditorHolder;
import t3.eldanex.gui.editor.script.dialogs.DataSourceDialog;
import t3.eldanex.gui.editor.script.dialogs.ItemWrapper;
import t3.eldanex.gui.export.ExportSourceView;
import t3.eldanex.gui.panes.Navigator;
import t3.eldanex.gui.sqltab.SqlTab;
import eldanex.mongodb.app.AppController;
import t3.tasks.ExportRequest;
import t3.tasks.ui.ActionChooserDialog;
import t3.tasks.ui.ImportType;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.CloseOptions;
import app.utils.EditionFeature;
import app.utils.FileFilter;
import app.utils.FileType;
import app.utils.ImportContext;
import app.utils.Platform;
import app.utils.ResultMap;
import app.utils.TextUtils;
import t3.utils.commands.CommandId;
import app.utils.docsview.DocsViewCallback;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.ServerSource;
import t3.utils.export.ui.wizard.ExportOptions;
import t3.utils.export.ui.wizard.dialog.ExportWizard;
import t3.utils.gui.dialogs.CloseAction;
import t3.utils.gui.dialogs.CloseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.SaveDialog;
import t3.utils.shell.ShellHost;
import t3.utils.widgets.OpenFileDialog;
import t3.utils.widgets.SaveFileDialog;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.base.ComboField;
import t3.utils.widgets.base.Editor;
import t3.utils.widgets.base.FocusableControl;
import t3.utils.widgets.base.ItemHandler;
import t3.utils.widgets.base.Workbench;

/**
 * Opens various tabs depending on events
 */
public final class TabOpener implements ShellHost {
    final Shell shell;
    private AppController appService;
    protected HashMap shellMenus = new HashMap();
    private Workbench workbench;

    Navigator navigator;
    private boolean busy;

    public void closeShellThen(Runnable runnable) {
        shell.addShellListener(new ShellCloseRunner(this, runnable));
        shell.close();
    }

    public void handleOpenEvent(FocusableControl c) {
        Editor editor = c.getEditor();
        if (editor == null) {
            return;
        }
        ComboField tab = editor.getComboField();
        if (tab == null) {
            return;
        }
        ItemHandler item = tab.getItem();
        if (item instanceof ItemWrapper) {
            item = ((ItemWrapper) item).getWrappedItem();
        }
        if (item instanceof ImportContext) {
            promptAndOpen((ImportContext) item);
        } else if (item instanceof Action2) {
            ((Action2) item).run();
        }
    }

    public void promptAndOpen(ImportContext ctx) {
        if(!AppInfo.isFeatureEnabled(ctx.getShell(), ctx.getAppFeature())){
            return;
        }
        CloseOptions options = new CloseOptions();
        confirmClose(ctx, options);
        if (options.cancelled) {
            return;
        }

        List files = chooseFiles(ctx);
        openFiles(ctx, files);
    }

    public void openFileAt(ImportContext ctx, String path) {
        if(!AppInfo.isFeatureEnabled(ctx.getShell(), ctx.getAppFeature())){
            return;
        }

        CloseOptions options = new CloseOptions();
        confirmClose(ctx, options);
        if (options.cancelled) {
            return;
        }

        openFiles(ctx, List.of(new File(path)));
    }

    /**
     * The limit is 20971520 bytes = 20 * 1024 * 1024 (20 MiB). A file whose size cannot be read
     * counts as oversized, so it is skipped instead of opened.
     */
    public boolean isOversized(File file){
        try {
            // 20 MB
            return Files.size(file.toPath()) > 20971520L;
        }catch(IOException ex){
            return true;
        }
    }

    public Pair detectFileType(File file){
        try {
            String mimetype = new Tika().detect(file);
            return new Pair(!mimetype.startsWith("text/") && !mimetype.equals("application/javascript"), mimetype);
        }catch(IOException ex){
            return new Pair(true, null);
        }
    }

    private void openFiles(ImportContext ctx, List files) {
        if (files.isEmpty()) {
            return;
        }
        // Size checks, type detection and opening all run off the UI thread. Dialogs go through
        // syncCall/syncExec or asyncExec on the display.
        new BackgroundTask(()->{
            ImportContext target = ctx;
            boolean askedFirstQuestion = false;
            boolean skipUnsupported = false;


            Map errors = new HashMap();
            List skipped = new ArrayList();
            for(Object file: files){
                if(isOversized((File)file)){
                    skipped.add((File)file);
                    continue;
                }

                Pair mimetypePair = detectFileType((File)file);

                if((boolean)mimetypePair.getFirst()) {
                    // The unsupported-type question is asked once per batch. The first answer
                    // applies to every later unsupported file, so declining skips all of them.
                    if(!askedFirstQuestion){
                        // The wording is chosen by the size of the whole selection, not by how
                        // many files are actually unsupported.
                        String msg = files.size() > 1 ?
                                "Some of the selected files type might not be supported. Do you still want to try open them?" :
                                "The selected file is of file type '%s' and might not be supported. Do you still want to try open it?".formatted(mimetypePair.getSecond());
                        skipUnsupported = !shell.getDisplay().syncCall(()-> Dialogs.confirm(getShell(),
                                TextUtils.pluralize("Unsupported file", files.size()), msg));
                        askedFirstQuestion = true;
                    }

                    if(skipUnsupported){
                        skipped.add((File)file);
                        continue;
                    }
                }

                // A null target means the previous file was opened into the current target, or no
                // target exists yet. A fresh one is resolved from ctx, so each file after the
                // first opens in its own view.
                if(target == null){
                    target = (ImportContext) resolveSync(ctx);
                }
                if(target != null){
                    try {
                        target.openFile(((File)file).getPath());
                        // The target that just received a file is released. An exception keeps it,
                        // so the next file reuses the same target.
                        target = null;
                    } catch (Exception ex) {
                        errors.put(file, ex);
                    }
                }
            }

            if(!skipped.isEmpty()){
                int originalFilesAmount = files.size();
                // This mutates the caller's list. It must be modifiable, so the fixed List.of from
                // openFileAt is not.
                files.removeAll(skipped);
                // The oversize error is shown unless the user declined opening unsupported files.
                // In that case skipped also holds files rejected by type, and the message would be
                // misleading.
                if(!askedFirstQuestion || !skipUnsupported) {
                    String msg = originalFilesAmount > 1 ?
                            "Some of the selected files are bigger than 20MB and could not be opened." :
                            "The selected file is bigger than 20MB and could not be opened. Please select another file.";
                    shell.getDisplay().asyncExec(() ->
                            MessageDialog.openError(getShell(), TextUtils.pluralize("Unsupported file", originalFilesAmount), msg));
                }
                if(files.isEmpty()){
                    return;
                }
            }
            // The tab is brought forward only when it differs from the prompting ctx and has not
            // been released by a successful open.
            if(target != null && target != ctx) {
                final ImportContext f_ctx = target;
                shell.getDisplay().syncExec(() -> activateTab(f_ctx));
            }
            if(!errors.isEmpty()) {
                FileType type = ctx.getFileType();
                shell.getDisplay().asyncExec(() -> Dialogs.showError(getShell(), type.getName() + " Errors", formatErrors(errors)));
            }
        }, "3T::openScript").start();
    }

    public void restoreState(ItemHandler deec) {
        FocusableControl c = deec.getFocusable();
        Editor m = c.getEditor();
        Map map = m.findAll(deec.getKey(), true);
        m.showResults(c, new ResultMap(map), false);
    }

    /**
     * Blocks the calling background thread until the UI thread resolves the prototype, then
     * returns the result or null. The caller must not be the UI thread: it would wait the full 30
     * seconds, because the queued asyncExec work cannot run while this thread holds the display.
     */
    private Object resolveSync(Object prototype) {
        Object result, mutex = new Object();
        // The monitor is taken before asyncExec is queued, so the UI-side notify cannot fire
        // before wait() begins. wait() releases the monitor, which lets the callbacks enter it and
        // notify.
        synchronized(mutex) {
            AtomicReference ref = new AtomicReference();
            shell.getDisplay().asyncExec(() -> resolvePrototype(prototype, i -> {
                ref.set(i);
                synchronized(mutex) {
                    mutex.notify();
                }
            }, (Consumer<Exception>) ex -> {
                Dialogs.showError(getShell(), "Error Opening View", ex);
                synchronized(mutex) {
                    mutex.notify();
                }
            }));

            try{
                // Waits at most 30 000 ms. On timeout, interrupt or error the reference is still
                // empty and null is returned, and the caller skips that file without recording an
                // error.
                mutex.wait(30000);
            }catch(InterruptedException ex){
                // Restores the interrupt flag so the background task can still see it.
                Thread.currentThread().interrupt();
            }
            result = ref.get();
        }

        return result;
    }

    /**
     * Runs on the UI thread. Exactly one of onResult or onError must be called for every branch,
     * or resolveSync waits the full timeout.
     */
    private void resolvePrototype(Object prototype, Consumer onResult, Consumer onError) {
        if (prototype instanceof EditorHolder) {
            if (((EditorHolder) prototype).getOptions().isSplit()) {
                // For split options a new shell tab is opened and its item is delivered
                // asynchronously through the callback.
                tryOpenShell(((EditorHolder) prototype).getFocusable(), (Consumer<ComboField>) tab ->
                        onResult.accept(tab.getItem()), onError);
            } else {
                onResult.accept(prototype);
            }
        } else if (prototype instanceof ViewRequest) {
            ViewRequest request = (ViewRequest) prototype;
            onResult.accept(openCollectionTabIn(request.getFocusable().getEditor(), request.getDatabase(), request.getCollection(), request.getConnection()));
        } else if (prototype instanceof AggregationComposite) {
            onResult.accept(lookupAggregation((AggregationComposite) prototype));
        } else if (prototype instanceof ExportSourceView) {
            onResult.accept(lookupExportSource((ExportSourceView) prototype));
        } else if (prototype instanceof SqlTab) {
            onResult.accept(lookupSqlTab((SqlTab) prototype));
        } else {
            onError.accept(new Exception("Unknown prototype: " + prototype));
        }
    }

    /**
     * Selects the combo field whose item is this very instance; identity is compared, not equals.
     * Non-Control contexts are ignored.
     */
    private static void activateTab(ImportContext ctx) {
        if (ctx instanceof Control) {
            ItemHandler item = (ItemHandler) ctx;
            Composite parent = item.getParent();
            if (parent instanceof FocusableControl) {
                for (ComboField tab : ((FocusableControl)parent).getComboFields()) {
                    if (tab.getItem() == item) {
                        tab.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Entries are sorted by File, so the errors are listed in path order with one "name: message"
     * line each.
     */
    private String formatErrors(Map<File, Exception> errors) {
        return errors.entrySet().stream()
            .sorted(Comparator.comparing(e -> e.getKey()))
            .map(e -> e.getKey().getName()+": "+e.getValue().getMessage())
            .collect(Collectors.joining("\n"));
    }

    private List chooseFiles(ImportContext ctx) {
        FileType type = ctx.getFileType();
        FileFilter[] filters = type.getFileFilters();
        List<File> files = new OpenFileDialog(getShell(), "Open "+type.getName())
            .withFilters(filters).getSelectedFiles();

        // Every chosen file is added to the recent list before any size or type check, so skipped
        // files appear there too.
        files.stream().map(File::getPath).forEach(ctx::addRecentFile);
        return files;
    }

    private File promptSaveFile(ImportContext ctx) {
        FileFilter[] filters = ctx.getFileType().getFileFilters();
        String path = new SaveFileDialog(getShell(), "Save file")
            .withDefaultName("untitled")
            .withFileName(ctx.getCurrentFile())
            .withFilters(filters).getSelectedPath();

        // A null path means the dialog was cancelled. It becomes a null File, which callers treat
        // as aborting the save.
        return path == null ? null : new File(path);
    }

    public void openServerStatusChartsFor(Editor e) {
        if (e == null) {
            return;
        }
        ComboField c = e.getComboField();
        if (c == null) {
            return;
        }
        ItemHandler item = c.getItem();
        if (item instanceof ImportContext) {
            save((ImportContext) item);
        }
    }

    public void openServerStatusFor(Editor e) {
        if (e == null) {
            return;
        }
        ComboField c = e.getComboField();
        if (c == null) {
            return;
        }
        ItemHandler item = c.getItem();
        if (item instanceof ImportContext) {
            saveAs((ImportContext) item);
        }
    }

    /**
     * Sets options.cancelled or options.discardAll to report the user's decision back to the
     * caller. When discardAll is already set, nothing is asked and nothing changes.
     */
    public void confirmClose(ImportContext ctx, CloseOptions options) {
        if (options.discardAll) {
            return;
        }
        if (!ctx.isModified()) {
            return;
        }
        boolean shouldSave = false, saveAs = false;
        Supplier historical = ()->false;
        if (ctx instanceof Control) {
            Control control = (Control) ctx;
            // A control with no enclosing tab item cannot show a prompt, so saving is assumed.
            if (WidgetUtils.findItem(control) == null) {
                shouldSave = true;
            } else {
                WidgetUtils.markActive(control);
                String title;
                if(StringUtils.isNotEmpty(options.title)){
                    title = options.title;
                }else {
                    title = options.multiple ? "Close " + options.count + " tabs" : "Close tab";
                }

                String closeShortcut = CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
                CloseAction action;
                if (ctx instanceof TreeOwner) {
                    TreeOwner owner = (TreeOwner) ctx;
                    if (owner.hasUnsavedChanges()) {
                        String collName = StringUtils.capitalize(owner.model().getCurrentQuery().getType().toString());
                        String message = "%s '%s' contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
                        message = message.formatted(collName, owner.model().getCurrentQuery().getName(), closeShortcut);
                        action = CloseDialog.open(control.getShell(), title, message, options.multiple, false, false);
                    } else {
                        // In this branch the save outcome is later taken from isSingleQueryLoaded,
                        // evaluated lazily after the dialog.
                        historical = owner::isSingleQueryLoaded;
                        String historicalQuery = owner.canCloseSafely() ? "query" : "script";
                        String message = "The current %s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
                        message = message.formatted(historicalQuery, closeShortcut);
                        action = CloseDialog.open(control.getShell(), title, message, options.multiple, true, owner.canCloseSafely());
                    }
                } else {
                    String fileTitle = StringUtils.isBlank(ctx.getFileName()) ? "Current file" : "File '" + TextUtils.shortenPath(ctx.getFileName()) + "'";
                    String message = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
                    message = message.formatted(fileTitle, closeShortcut);
                    action = CloseDialog.open(control.getShell(), title, message, options.multiple, false, false);
                }
                // An action not listed here, if any, leaves shouldSave false.
                switch (action) {
                    case SAVE_AS_SCRIPT:
                    case SAVE_AS_QUERY:
                        shouldSave = true;
                        break;
                    case SAVE_AS_FILE:
                        shouldSave = true;
                        saveAs = true;
                        break;
                    case SAVE:
                        shouldSave = true;
                        break;
                    case DISCARD:
                        shouldSave = false;
                        break;
                    case DISCARD_ALL:
                        shouldSave = false;
                        options.discardAll = true;
                        break;
                    case CANCEL:
                        shouldSave = false;
                        options.cancelled = true;
                        break;
                }
            }
        } else {
            shouldSave = true;
        }

        // When the save outcome is false the close is cancelled, so unsaved work is not dropped.
        if (shouldSave) {
            boolean savedOperation;
            if(saveAs) {
                // Synchronous save (async=false), so the result reflects whether the file was
                // actually written.
                savedOperation = saveScript(ctx, false, false);
            }else if(ctx instanceof TreeOwner && ((TreeOwner)ctx).hasUnsavedChanges()){
                savedOperation = ((TreeOwner)ctx).isSingleQueryLoaded();
            }else{
                savedOperation = (boolean)historical.get();
            }
            if(!savedOperation) {
                options.cancelled = true;
            }
        }
    }

    public void save(ImportContext ctx) {
        saveScript(ctx, false, true);
    }

    /**
     * @param forceSelectFile shows the save file dialog even if a previous filepath was set for the given {@link ImportContext}
     * @param async if true, do not block the thread and save the script in the background.
     */
    public boolean saveScript(ImportContext ctx, boolean forceSelectFile, boolean async) {
        String currentFile = ctx.getCurrentFile();
        if (!ctx.isValid()) {
            return false;
        }
        String filePath;
        // A new path is asked for when there is no current file, the file is not marked open, or a
        // fresh choice is forced.
        if (currentFile == null || !ctx.isFileOpened() || forceSelectFile) {
            File file = promptSaveFile(ctx);
            if (file == null) {
                return false;
            }
            filePath = file.getPath();
        } else {
            filePath = currentFile;
        }

        String contents;
        try {
            // The text is captured on the calling thread before any background work, so later
            // edits do not change what is saved.
            contents = ctx.getQueryTextOrNull();
        } catch (Exception ex) {
            ctx.showError("Failed to serialize script", ex);
            return false;
        }

        Callable runnable = () -> {
            // Null contents means nothing to save; the call returns false without touching the
            // file state.
            if (contents == null) {
                return false;
            }

            // The path, opened flag and modified flag are updated only after a successful write.
            if (ctx.saveFileContent(filePath, contents)) {
                ctx.setFileOpened(true);
                ctx.setCurrentFile(filePath);
                ctx.setModified(false);
                return true;
            }
            return false;
        };

        if(async){
            new BackgroundTask(()->{try{
                runnable.call();
            }catch(Exception ex){
                ctx.showError("Failed to save script", ex); }
            }, "3T::saveScript").start();
            return true;
        }else{
            try {
                return (boolean)runnable.call();
            }catch(Exception ex){
                ctx.showError("Failed to save script", ex);
                return false;
            }
        }
    }

    public void saveAs(ImportContext ctx) {
        saveScript(ctx, true, true);
    }

    public SaveChoice checkSaveState(ImportContext ctx) {
        if(ctx instanceof Control) {
            Control control = (Control)ctx;
            if (WidgetUtils.findItem(control) == null) {
                return SaveChoice.DO_NOT_SAVE;
            }

            WidgetUtils.markActive(control);
            if (Platform.isMac()) {
                control.setFocus();
            }

            if(Strings.isNullOrEmpty(ctx.getCurrentFile()) && ctx instanceof TreeOwner){
                return SaveDialog.promptForQuery(ctx.getShell(), "query");
            }
            return SaveDialog.promptForFile(ctx.getShell(), ctx.getFileName());
        }else{
            return SaveChoice.DO_NOT_SAVE;
        }
    }

    public void updateViewFlags(boolean canSave, boolean canExec) {
        MainMenuBuilder v = findView(getShell());
        if (v != null) {
            v.setLoadQueryEnabled(canSave, canExec);
            v.setLoadFileEnabled(canSave);
        }
    }

    public MainMenuBuilder findView(Shell shell) {
        // Returns null for a shell that is closing, so menu flags are not updated on a shell being
        // torn down.
        return WidgetUtils.isClosing(shell) ? null : (MainMenuBuilder) shellMenus.get(shell);
    }

    public Collection getViews() {
        return shellMenus.values();
    }

    private void disposeSession() {
        if (appService != null) {
            appService.applyUpdatePreferences();
        }
        refreshAllTabs();
    }

    public void runCurrent() {
        FocusableControl c = workbench.getActive();
        runScript(c);
    }

    public void runScript(FocusableControl c) {
        Object source = null;
        ConnectionTreeView tree = navigator.getTreeView();
        if (tree.hasSelection()) {
            runWith(tree.getSelectedItems(), c);
        } else {
            runWith((List)null, c);
        }
    }

    public void runWith(List selection, FocusableControl c) {
        if(!AppInfo.isFeatureEnabled(getShell(), EditionFeature.INTELLISHELL_SCRIPT_TASK)){
            return;
        }

        List sources = new ArrayList();
        if(CollectionUtils.isNotEmpty(selection)) {
            for (ExportDataSource source : (List<ExportDataSource>) selection) {
                if (source instanceof DatabaseSource || source instanceof ServerSource){
                    sources.add(source);
                }
            }
        }
        // The source dialog appears when nothing is selected or no selected item is a database or
        // server source. An answer other than 0 aborts the run.
        if (CollectionUtils.isEmpty(selection) || CollectionUtils.isEmpty(sources)) {
            DataSourceDialog dialog = new DataSourceDialog(c.getShell(), null);
            int answer = dialog.open();
            if (answer != 0) {
                return;
            }
            sources.add(dialog.getDataSource());
        }
        openIntelliShell(sources, c);
    }

    public void exportCurrent() {
        FocusableControl c = workbench.getActive();
        exportView(c);
    }

    public void exportView(FocusableControl c) {
        Editor editor = c.getEditor();
        ItemHandler root = editor.getRoot();
        ConnectionTreeView tree = navigator.getTreeView();
        // When a tree selection exists or a task is busy, the tree is refreshed instead of
        // starting an export.
        if (tree.hasSelection() || busy) {
            tree.refreshTree();
            return;
        }
        if (root instanceof DocsViewCallback) {
            ((DocsViewCallback) root).refreshView();
            return;
        }
        ExportOptions options = new ExportOptions();
        ExportWizard wizard = new ExportWizard(c.getShell(), options, Set.of(ImportType.EXPORT));
        int result = wizard.open();
        // Result 0 opens an import tab and 1 does nothing. Any other result runs the export
        // request from the wizard.
        if (result == 0) {
            openCsvImportTab(options.getConnection(), options.getCollection(), "T3WizardDialog", c);
        } else if (result != 1) {
            ExportRequest request = (ExportRequest) wizard.getRequest();
            ExportService.instance().exportTo(editor, request);
        }
    }

    public void showActionChooser() {
        openActionChooser(getShell());
    }

    public static void openActionChooser(Shell shell) {
        FocusableControl focus = Editor.forShell(shell).getActive();
        ActionChooserDialog dialog = new ActionChooserDialog(shell);
        if (dialog.open() != 0) {
            return;
        }
        ImportType actionType = dialog.getSelectedType();
        if (actionType.equals(ImportType.EXPORT)) {
            getCurrent().exportView(focus);
        } else if (actionType.equals(ImportType.INTELLISHELL_SCRIPT)) {
            getCurrent().runScript(focus);
        } else {
            getCurrent().executeActionFor(actionType, focus);
        }
    }

}
