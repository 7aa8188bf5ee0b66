/*
 * Serves as a callback whose constructor fixes kind and, with it, the meaning of the untyped
 * fields. As a MessageCallback (kinds 0 and 2) it drops results from an outdated load generation
 * and posts a DeferredAction to the UI thread; kind 0 looks up the views for each message in
 * identity maps. As an OnSuccessListener, kind 1 handles a language-identification result, and
 * kind 3 appends one translated chunk and asks the activity for the next.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import app.tasks.OnSuccessListener;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;

public final class TranslationDispatcher implements OnSuccessListener, MessageCallback {
    public final int kind;
    public final MainActivity activity;
    /**
     * For kinds 0 and 2 this is the load generation captured at creation. For kind 3 it is the
     * index of the chunk just translated. For kind 1 it is passed on to LanguageCheckCallback.
     */
    public final int generation;
    /**
     * The Object fields change meaning with kind and are cast back in each branch, so their names
     * fit only some uses. For kind 3, viewMap holds a StringBuilder.
     */
    public final Object viewMap;
    public final Object container;
    public final Object secondContainer;
    public final Object view;
    public final Object session;

    /**
     * Kind 2: the views for one message are fixed at construction.
     */
    public TranslationDispatcher(MainActivity activity, int generation, TextView textView, LinearLayout layoutA, LinearLayout layoutB, TextView labelView, SearchErrorTask session) {
        this.kind = 2;
        this.activity = activity;
        this.generation = generation;
        this.viewMap = textView;
        this.container = layoutA;
        this.secondContainer = layoutB;
        this.view = labelView;
        this.session = session;
    }

    @Override
    public void onMessage(MailMessage message) {
        switch (kind) {
            case 0:
                {
                    MainActivity activity = this.activity;
                    IdentityHashMap viewMap = (IdentityHashMap) this.viewMap;
                    int generation = this.generation;
                    IdentityHashMap containerMap = (IdentityHashMap) this.container;
                    IdentityHashMap secondMap = (IdentityHashMap) this.secondContainer;
                    IdentityHashMap labelMap = (IdentityHashMap) this.view;
                    SearchErrorTask session = (SearchErrorTask) this.session;
                    // Identity maps compare keys by reference, so only the exact message instance
                    // registered earlier finds its view; an equal copy does not.
                    TextView view = (TextView) viewMap.get(message);
                    // A later load changes loadGeneration, so a callback from an older load is
                    // ignored. A message with no registered view is ignored too.
                    if (activity.loadGeneration != generation || view == null) {
                        return;
                    }
                    activity.runOnUiThread(new DeferredAction(activity, view, containerMap, message, secondMap, labelMap, generation, session));
                    return;
                }
            default:
                {
                    MainActivity activity = this.activity;
                    int generation = this.generation;
                    TextView textView = (TextView) this.viewMap;
                    LinearLayout layoutA = (LinearLayout) this.container;
                    LinearLayout layoutB = (LinearLayout) this.secondContainer;
                    TextView labelView = (TextView) this.view;
                    SearchErrorTask session = (SearchErrorTask) this.session;
                    // Same staleness check as kind 0, with no per-message lookup because the views
                    // are fixed.
                    if (activity.loadGeneration != generation) {
                        return;
                    }
                    activity.runOnUiThread(new DeferredAction(activity, textView, layoutA, layoutB, labelView, message, generation, session));
                    return;
                }
        }
    }

    @Override
    public void onSuccess(Object object) {
        int kind = this.kind;
        switch (kind) {
            case 1:
                {
                    LanguageIdentifierImpl identifier = (LanguageIdentifierImpl) this.viewMap;
                    String text = (String) this.container;
                    String replyPrefix = (String) this.secondContainer;
                    TextView view = (TextView) this.view;
                    String targetLanguage = (String) this.session;
                    String detectedLanguage = (String) object;
                    // The identifier is closed as soon as its single result arrives, before the
                    // result is examined.
                    identifier.close();
                    String detected = t3.a_2.a(detectedLanguage);
                    MainActivity activity = this.activity;
                    // There are three outcomes. A null result calls updateTranslatedText with null
                    // as the third argument. A language equal to the target passes replyPrefix
                    // there instead. Anything else obtains a TranslationTask and continues in
                    // LanguageCheckCallback.
                    if (detected == null) {
                        activity.updateTranslatedText(text, replyPrefix, null, view);
                    } else if (detected.equals(targetLanguage)) {
                        activity.updateTranslatedText(text, replyPrefix, replyPrefix, view);
                    } else {
                        TranslationTask task = n3.e_2.b().a();
                        // The same callback class handles success, on the main-thread executor,
                        // and failure, so both outcomes reach the activity with the detected and
                        // target languages.
                        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, new LanguageCheckCallback(activity, detected, targetLanguage, text, replyPrefix, view, generation));
                        task.addOnFailureListener(new LanguageCheckCallback(activity, detected, targetLanguage, text, replyPrefix, view, generation));
                    }
                    return;
                }
            default:
                {
                    StringBuilder builder = (StringBuilder) this.viewMap;
                    TranslatorImpl translator = (TranslatorImpl) this.container;
                    ArrayList segments = (ArrayList) this.secondContainer;
                    TranslationCallback3 callback = (TranslationCallback3) this.view;
                    TranslationCallback3 callback1 = (TranslationCallback3) this.session;
                    String piece = (String) object;
                    // Each translated piece is appended to the shared builder, then
                    // translateChunks is called with index generation + 1. After chunk 2 it asks
                    // for chunk 3, so chunks are translated one at a time and joined in order.
                    StringBuilder appended = builder.append(piece);
                    int nextIndex = this.generation + 1;
                    this.activity.translateChunks(translator, segments, nextIndex, appended, callback, callback1);
                    return;
                }
        }
    }

    /**
     * Kind 1: handles the language-identification result for one text and its label view.
     */
    public TranslationDispatcher(MainActivity activity, LanguageIdentifierImpl viewMap, String container, String secondContainer, TextView view, int generation, String session) {
        this.kind = 1;
        this.activity = activity;
        this.viewMap = viewMap;
        this.container = container;
        this.secondContainer = secondContainer;
        this.view = view;
        this.generation = generation;
        this.session = session;
    }

    /**
     * Kind 3: one step of the chunked translation, with generation as the current chunk index.
     */
    public TranslationDispatcher(MainActivity activity, StringBuilder viewMap, TranslatorImpl container, ArrayList secondContainer, int generation, TranslationCallback3 view, TranslationCallback3 session) {
        this.kind = 3;
        this.activity = activity;
        this.viewMap = viewMap;
        this.container = container;
        this.secondContainer = secondContainer;
        this.generation = generation;
        this.view = view;
        this.session = session;
    }

    /**
     * Kind 0: views are looked up per message in identity maps keyed by message instance.
     */
    public TranslationDispatcher(MainActivity activity, IdentityHashMap viewMap, int generation, IdentityHashMap containerMap, IdentityHashMap secondMap, IdentityHashMap labelMap, SearchErrorTask session) {
        this.kind = 0;
        this.activity = activity;
        this.viewMap = viewMap;
        this.generation = generation;
        this.container = containerMap;
        this.secondContainer = secondMap;
        this.view = labelMap;
        this.session = session;
    }
}
