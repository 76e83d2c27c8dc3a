/*
 * Functional interface that supplies a bullet string on each nextBullet call.
 */
package app.utils.gui;

@FunctionalInterface
public interface BulletSource {

    String nextBullet();

}
