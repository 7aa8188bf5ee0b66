// Stand-in for the R8-merged k1 class AccountFilter: mode 10 = a key registry (valuesByKey: HashMap, keys: HashSet) used as cache and sync guard; mode 9 = ML Kit's model download Callable of a translator (valuesByKey: translator, keys: DownloadConditions).
package k1;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AccountFilter implements Callable {
    public final int mode;
    public final Object valuesByKey;
    public final Object keys;

    public AccountFilter(int mode) {
        this.mode = mode;
        this.valuesByKey = new HashMap();
        this.keys = new HashSet();
    }

    public AccountFilter(TranslatorImpl translator, int mode, n3.b_2 conditions) {
        this.mode = mode;
        this.valuesByKey = translator;
        this.keys = conditions;
    }

    public final synchronized Object put(String key, Object value) {
        return ((HashMap) this.valuesByKey).put(key, value);
    }

    public final synchronized Object get(String key) {
        return ((HashMap) this.valuesByKey).get(key);
    }

    public final synchronized Object remove(Object key) {
        return ((HashMap) this.valuesByKey).remove(key);
    }

    // a key is running while it is held in the set (plain run) or the map (forced run)
    public final synchronized boolean isRunning(String key) {
        return ((HashSet) this.keys).contains(key) || ((HashMap) this.valuesByKey).containsKey(key);
    }

    // a forced run is finishing once its cancel flag is set
    public final synchronized boolean isFinished(String key) {
        Object flag = ((HashMap) this.valuesByKey).get(key);
        return flag instanceof AtomicBoolean && ((AtomicBoolean) flag).get();
    }

    // mode 9: download the models of the translator's two languages
    @Override
    public final Object call() {
        TranslatorImpl translator = (TranslatorImpl) this.valuesByKey;
        p3.d_2 models = n3.e_2.b().translateModels();
        models.download(translator.options.source);
        models.download(translator.options.target);
        return null;
    }
}
