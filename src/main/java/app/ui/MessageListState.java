/*
 * Mutable holder pairing an initially empty pending list with two long and two int fields.
 */
package app.ui;

import java.util.ArrayList;

public final class MessageListState {

  public final ArrayList pending;

  public long lastUid;

  public long firstUid;

  public int pageCount;

  public int pageSize;

  public MessageListState() {
      pending = new ArrayList<>();
  }
}
