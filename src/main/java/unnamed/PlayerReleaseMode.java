/*
 * Three release modes; AudioPlayer starts each player at RELEASE.
 */
package unnamed;

public enum PlayerReleaseMode {
    RELEASE, LOOP, STOP
}
