// Stand-in for ML Kit's RemoteModelManager (n3.e_2): b() = the instance, field a = model class -> provider of its manager, a() = task of the downloaded translate models.
package n3;

import app.tasks.TranslationTask;

import java.util.HashMap;

public final class e_2 {
    public static e_2 instance;
    public final HashMap a = new HashMap();

    public static synchronized e_2 b() {
        if (instance == null) {
            instance = new e_2();
            instance.a.put(t3.b_2.class, new j3.a_2(new p3.d_2()));
        }
        return instance;
    }

    public final p3.d_2 translateModels() {
        return (p3.d_2) ((j3.a_2) this.a.get(t3.b_2.class)).get();
    }

    public final TranslationTask a() {
        return new o3.TaskQueue().e(o3.m.INSTANCE, translateModels());
    }
}
