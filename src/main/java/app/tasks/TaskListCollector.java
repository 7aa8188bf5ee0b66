/*
 * A continuation with two modes chosen by kind. Kind 0 ignores the finished task and returns a
 * list holding the result of each held task, in order. Any other kind reads the finished task's
 * result as a list of Booleans and returns a set of the held items whose flag at the same index is
 * true.
 */
package app.tasks;

import t3.b_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class TaskListCollector implements Continuation {
    public final int kind;
    public final ArrayList tasks;

    public TaskListCollector(ArrayList tasks, int kind) {
        this.kind = kind;
        this.tasks = tasks;
    }

    @Override
    public final Object then(TranslationTask translationTask) {
        switch (this.kind) {
            case 0:
                ArrayList arrayList = new ArrayList();
                int size = this.tasks.size();
                for (int i = 0; i < size; i++) {
                    arrayList.add(((TranslationTask) this.tasks.get(i)).getResult());
                }
                return arrayList;
            default:
                // Both lists are indexed together, so the Boolean list must be no longer than
                // tasks. For example, flags [true, false, true] keep items 0 and 2. Equal items
                // collapse into one set entry.
                List list = (List) translationTask.getResult();
                HashSet hashSet = new HashSet();
                for (int i = 0; i < list.size(); i++) {
                    if (((Boolean) list.get(i)).booleanValue()) {
                        hashSet.add((b_2) this.tasks.get(i));
                    }
                }
                return hashSet;
        }
    }
}
