package app.utils;

import java.lang.ref.ReferenceQueue;

/**
 * Owns weak identity keys: their referents, once collected, are queued here so that the owner
 * can drop the stale entries.
 */
class WeakKeyOwner {
    final ReferenceQueue<Object> queue = new ReferenceQueue<>();
}
