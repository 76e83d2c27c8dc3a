package app.utils.uuid;

/**
 * The IntelliShell preferences kept in the application settings. Each setter can save the
 * settings at once; loading passes false, as the settings are being read.
 */
public class IntelliShellOptions {

    private boolean retainPrevResultTabs = false;
    private boolean showRawShellOutput = false;
    private boolean autoActivationStatus = true;
    private int shellOutputLimit = 10000;
    private boolean pinTabsByDefault = false;
    private boolean queryAssistByDefault = true;

    public Boolean getRetainPrevResultTabs() {
        return retainPrevResultTabs;
    }

    public void setRetainPrevResultTabs(Boolean value, boolean save) {
        retainPrevResultTabs = Boolean.TRUE.equals(value);
        saveIf(save);
    }

    public Boolean getShowRawShellOutput() {
        return showRawShellOutput;
    }

    public void setShowRawShellOutput(Boolean value, boolean save) {
        showRawShellOutput = Boolean.TRUE.equals(value);
        saveIf(save);
    }

    public boolean getAutoActivationStatus() {
        return autoActivationStatus;
    }

    public void setAutoActivationStatus(boolean value, boolean save) {
        autoActivationStatus = value;
        saveIf(save);
    }

    public int getShellOutputLimit() {
        return shellOutputLimit;
    }

    public void setShellOutputLimit(int value, boolean save) {
        shellOutputLimit = value;
        saveIf(save);
    }

    /** Whether new IntelliShell tabs are pinned, so that their results are kept. */
    public boolean isCacheEnabled() {
        return pinTabsByDefault;
    }

    public void setPinTabsByDefault(Boolean value, boolean save) {
        pinTabsByDefault = Boolean.TRUE.equals(value);
        saveIf(save);
    }

    public boolean isQueryAssistByDefault() {
        return queryAssistByDefault;
    }

    public void setQueryAssistByDefault(Boolean value, boolean save) {
        queryAssistByDefault = Boolean.TRUE.equals(value);
        saveIf(save);
    }

    private static void saveIf(boolean save) {
        if (save) {
            AppSettings.getInstance().save();
        }
    }
}
