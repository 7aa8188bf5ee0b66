/*
 * Callback that receives an Item together with a boolean later flag on each update.
 */
package mail.work;

import model.Item;

public interface ItemListener {
    void onUpdate(Item item, boolean later);
}
