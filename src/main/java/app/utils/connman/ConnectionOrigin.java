/*
 * Eight constants naming the ways a connection is opened or tested.
 */
package app.utils.connman;

public enum ConnectionOrigin {
    CONNECT, DIRECT_CONNECT, CONNECT_EDIT_TASK, TEST_CONNECTION,
    RECENT_CONNECTION_WELCOME_TAB, RECENT_CONNECTION, QUICK_CONNECT, MY_RESOURCES
}
