package callbacks;

import app.tasks.OnFailureListener;

import java.util.function.Consumer;

// One class for callbacks.CallbackAdapter, handlers.ErrorHandler and listeners.FailureRelay (same (Consumer,int)
// shape, disjoint modes): a failed task hands its exception to the consumer that handles the failure
public final class CallbackAdapter implements OnFailureListener {
    public final int mode;
    public final Consumer target;

    public CallbackAdapter(Consumer target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (this.mode) {
            default:
                // 1 translateAndAppend (ResultConsumer3), 2 draft language-id (ResultConsumer2),
                // 6 translateChunks (TranslationCallback3 failure kind)
                this.target.accept(exc);
                return;
        }
    }
}
