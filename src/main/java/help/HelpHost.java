/*
 * Marker type for the object help pages are opened through. It declares no members.
 */
package help;

public interface HelpHost {
}
