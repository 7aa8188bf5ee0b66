/*
 * Empty abstract base class with no fields or methods to inherit.
 */
package app.telemetry;

public abstract class ProtoValidator {
}
