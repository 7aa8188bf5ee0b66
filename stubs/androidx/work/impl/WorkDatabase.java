// Stand-in for AndroidX WorkManager's WorkDatabase: the replacement's in-memory store (work by id, unique names); v() = tag lookup (f(id) = tags), u() = spec lookup (h(id) = WorkSpec).
package androidx.work.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.mail.worker.WorkRequest;
import workspec.WorkSpec;

public final class WorkDatabase {
    public final HashMap<String, WorkRequest> work = new HashMap<>();
    public final HashMap<String, WorkRequest> unique = new HashMap<>();

    // workTagDao(): the tags are kept here
    public final WorkDatabase v() {
        return this;
    }

    // workSpecDao(): the specs are kept here
    public final WorkDatabase u() {
        return this;
    }

    // Tags of a work id: its worker class name, as every request is tagged.
    public final synchronized List<String> f(String id) {
        WorkRequest request = work.get(id);
        return request == null ? Collections.emptyList() : Collections.singletonList(request.spec.workerClass.getName());
    }

    public final synchronized WorkSpec h(String id) {
        WorkRequest request = work.get(id);
        return request == null ? null : request.spec;
    }
}
