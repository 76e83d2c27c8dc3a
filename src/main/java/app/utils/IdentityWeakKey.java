/*
 * Weak hash key that matches referents by identity rather than equals, and is enqueued on its
 * owner's reference queue once the referent is collected.
 */
package app.utils;

import java.lang.ref.WeakReference;

/**
 * A key which does not use object equals for comparison.
 */
class IdentityWeakKey extends WeakReference {
    final WeakKeyOwner owner;
    int identityHash;

    IdentityWeakKey(WeakKeyOwner owner, Object object) {
        super(object, owner.queue);
        this.owner = owner;
        // The hash is captured up front so it stays the same after the referent is cleared, which
        // lets a stale key still be found in a hash table.
        this.identityHash = System.identityHashCode(object);
    }

    @Override
    public int hashCode() {
        return this.identityHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        IdentityWeakKey that = (IdentityWeakKey) o;
        if (this.get() == that.get()) {
            return true;
        }
        return false;
    }
}
