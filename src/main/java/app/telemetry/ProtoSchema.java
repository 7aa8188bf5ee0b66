/*
 * Empty abstract base with no members; it can only be extended.
 */
package app.telemetry;

public abstract class ProtoSchema {
}
