/*
 * Mutable holder for a focus point and a locked flag, shared by reference.
 */
package app.ui;

public final class TouchState
{
   public float focusX;
   public float focusY;
   public boolean locked;
}
