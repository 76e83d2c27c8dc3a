package t3.utils.state;

/**
 * A query criterion whose state is saved inside the state of its group, and which is restored
 * with the group's other members.
 */
public interface StateSource extends Restorable {

    StateNode toState();

    @Override
    default DocumentNode getSavedState() {
        return toState();
    }
}
