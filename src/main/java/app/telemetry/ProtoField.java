/*
 * Empty abstract base with no members; it cannot be instantiated directly.
 */
package app.telemetry;

public abstract class ProtoField {
}
