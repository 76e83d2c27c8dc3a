/*
 * Maps an int code to a mode: 0 gives Delete, and any other value gives NotSupported.
 */
package t3.db.pool;

public enum DeleteMode {
    Delete(0), NotSupported(-1);

    private final int id;

    DeleteMode(int id) {
        this.id = id;
    }

    public static DeleteMode from(int id) {
        return id == 0 ? DeleteMode.Delete : DeleteMode.NotSupported;
    }

    public int asInt() {
        return id;
    }
}
