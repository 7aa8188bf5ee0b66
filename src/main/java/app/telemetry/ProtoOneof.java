/*
 * Empty abstract base with no members; only subclasses can exist.
 */
package app.telemetry;

public abstract class ProtoOneof {
}
