/*
 * A ByteArrayOutputStream subtype that adds no members, so it behaves exactly like its parent.
 */
package app.ui;

import java.io.ByteArrayOutputStream;

public final class PlainByteOutputStream extends ByteArrayOutputStream
{
}
