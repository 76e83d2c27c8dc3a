/*
 * Holds one entry of an action list owned by a ClipboardTextControl: label text, icon, command id
 * and the Runnable to run, or else a bare separator. The Callable is set separately through
 * setCallable.
 */
package app.utils.gui;

import java.util.concurrent.Callable;

import t3.utils.actions.CommandId;
import t3.utils.gui.icons.IconName;

public class ActionEntry {
    String text;
    IconName icon;
    Runnable action;
    Callable callable;
    CommandId command;
    boolean separator = false;
    final ClipboardTextControl owner;

    ActionEntry(ClipboardTextControl owner, String text, IconName icon, CommandId command, Runnable action) {
        this.owner = owner;
        this.text = text;
        this.icon = icon;
        this.action = action;
        this.command = command;
    }

    /**
     * Separator entries leave text, icon, command and action null.
     */
    ActionEntry(ClipboardTextControl owner) {
        this.owner = owner;
        this.separator = true;
    }

    public void setCallable(Callable callable) {
        this.callable = callable;
    }
}
