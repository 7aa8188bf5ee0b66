/*
 * Packs many unrelated callbacks into one Runnable: a constructor stores a kind code plus a target
 * and a payload, and run() switches on the kind to decide what the two objects are cast to and
 * what is done with them. Kinds 0 to 5 chain task continuations and deliver listener calls; the
 * others fill injected providers, finish API client connection and sign-in steps, replay lifecycle
 * states, track constrained work, finish background loads, drain a cleanup reference queue, run
 * callables and model releases into completion sources, and batch dispatcher work. Callers must
 * pair each kind with objects of the types that branch casts to, or a ClassCastException follows.
 * Only payload is mutable, which lets kind 26 reuse one instance across queued runnables.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.biometric.b0_2;
import androidx.lifecycle.z_2;

import api.ApiClient;

import apimanager.AlwaysTrueSupplier;
import apimanager.ApiKey;
import apimanager.ApiManager;
import apimanager.ClientConnection;
import apimanager.FailedConnection;
import apimanager.LifecycleCallback;
import apimanager.LifecycleFragment;
import apimanager.PackageReceiver;

import app.mail.worker.WorkLogger;

import availability.AvailabilityHelper;
import availability.ConnectionStatus;
import availability.ServicesUtil;

import background.LoadTask;

import cleanup.CleanupReference;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.common.api.GoogleApiActivity;

import common.AccessorStub;
import common.AccountAccessor;
import common.BinderProxy;
import common.ErrorMessages;
import common.Preconditions;
import common.ResolveAccountResponse;

import connection.ConnectionCallbacks;

import constraints.ConstraintListeners;

import defaults.TaskDefaults;

import dispatch.LimitedDispatcher;

import errors.ProcessingException;

import exec.CallbackState;
import exec.ItemMapper;

import executor.SerialExecutor;

import flow.ResultContinuation;

import foreground.ForegroundDispatcher;

import functions.ValueConsumer;

import inject.DeferredProvider;
import inject.EmptyProviders;
import inject.LazySetHolder;
import inject.ProviderHandler;

import jobs.ExceptionHandlers;
import jobs.Receiver;
import jobs.Signal;
import jobs.TaskDispatcher;
import jobs.TrackingJob;

import loader.BackgroundLoader;

import mail.work.ResultCallback;
import mail.work.WorkProcessor;

import providers.ValueProvider;

import queue.Message;

import recreate.ActivityRecreatorHelper;
import recreate.LifecycleCheckCallbacks;

import resources.ModelResource;

import scheduling.DelayedWorkTracker;

import shared.DialogHolder;
import shared.WorkItem;

import signin.SignInResponse;

import text.TypefaceTarget;

import util.ModelRegistry;
import util.ResourceRegistry;
import util.WorkKeys;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
    /**
     * Second operand; left non-final because kind 26 overwrites it with each next queued runnable
     * before re-dispatching this same instance.
     */
    public Object payload;
    /**
     * Selects the branch in run(); 0 to 27 have their own cases and any other value falls to the
     * default, which hands target to payload as a ValueConsumer.
     */
    public final int kind;
    public final Object target;

    /**
     * Argument order here is target, kind, payload; the four-argument constructor at the end takes
     * payload first, so callers must match the order to the constructor they use.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Either queues the provider or resolves it now, depending on whether the holder's values set
     * exists yet. Holding the holder's monitor makes the null check and the add one step with
     * respect to any other code that locks the same holder, so a provider is never lost between
     * the two collections.
     */
    private final void deliverTaskResult() {
        LazySetHolder holder = (LazySetHolder) this.payload;
        ValueProvider provider = (ValueProvider) this.target;
        synchronized (holder) {
            if (holder.values == null) {
                holder.pending.add(provider);
            } else {
                holder.values.add(provider.get());
            }
        }
    }

    /**
     * Picks one of four outcomes for a failed connection, in order: launch the failure's own
     * pending intent, show the availability helper's error dialog, report the failure to the
     * manager, or, for code 18 only, show a waiting dialog and watch for package installs. Nothing
     * happens unless the callback is started, a flag that kind 12 sets during lifecycle replay.
     */
    private final void handleConnectionFailure() {
        if (((LifecycleCallback) this.target).started) {
            ConnectionStatus status = ((FailedConnection) this.payload).status;
            int errorCode = status.errorCode;
            int flags = 0;
            // An error code of 0 never takes the pending-intent path, even if a resolution is
            // present.
            if (errorCode != 0) {
                PendingIntent pendingIntent = status.resolution;
                if (pendingIntent != null) {
                    LifecycleCallback callback = (LifecycleCallback) this.target;
                    LifecycleFragment fragment = (LifecycleFragment) callback.fragment;
                    Activity activity = callback.getActivity();
                    Preconditions.checkNotNull(pendingIntent);
                    int clientId = ((FailedConnection) this.payload).clientId;
                    int activityMarker = GoogleApiActivity.c;
                    // The wrapper activity is given the pending intent and the failing client id,
                    // and is started for result with request code 1 through the fragment, so the
                    // result returns to that fragment.
                    Intent intent = new Intent(activity, (Class<?>) GoogleApiActivity.class);
                    intent.putExtra("pending_intent", pendingIntent);
                    intent.putExtra("failing_client_id", clientId);
                    intent.putExtra("notify_manager", false);
                    fragment.startActivityForResult(intent, 1);
                    return;
                }
            }
            LifecycleCallback callback2 = (LifecycleCallback) this.target;
            AvailabilityHelper helper = callback2.availability;
            Activity activity2 = callback2.getActivity();
            int code = status.errorCode;
            // Reached when there is no pending intent; a dialog is only shown if the helper can
            // build a resolution intent for this code.
            if (helper.getResolutionIntent(code, activity2, null) != null) {
                LifecycleCallback callback3 = (LifecycleCallback) this.target;
                AvailabilityHelper helper2 = callback3.availability;
                Activity activity3 = callback3.getActivity();
                Object fragment = callback3.fragment;
                int code2 = status.errorCode;
                LifecycleCallback callback4 = (LifecycleCallback) this.target;
                helper2.showErrorDialog(activity3, (LifecycleFragment) fragment, code2, callback4);
                return;
            }
            // Any code other than 18 with no resolution ends here: the stored pending failure is
            // cleared first, then the manager is told about the status and client id.
            if (status.errorCode != 18) {
                LifecycleCallback callback5 = (LifecycleCallback) this.target;
                int clientId = ((FailedConnection) this.payload).clientId;
                callback5.pendingFailure.set(null);
                callback5.manager.reportFailure(status, clientId);
                return;
            }
            LifecycleCallback callback6 = (LifecycleCallback) this.target;
            AvailabilityHelper helper3 = callback6.availability;
            Activity activity4 = callback6.getActivity();
            helper3.getClass();
            // An indeterminate large spinner becomes the dialog's view, with the message for code
            // 18 and a positive button that has an empty label and no listener.
            ProgressBar progressBar = new ProgressBar(activity4, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity4);
            builder.setView(progressBar);
            builder.setMessage(ErrorMessages.getMessage(activity4, 18));
            builder.setPositiveButton("", (DialogInterface.OnClickListener) null);
            AlertDialog dialog = builder.create();
            // The dialog is shown under a fixed tag, and a holder keeps this runnable and the
            // dialog so the package receiver can reach them.
            AvailabilityHelper.showDialog(activity4, dialog, "GooglePlayServicesUpdatingDialog", callback6);
            Context applicationContext = callback6.getActivity().getApplicationContext();
            DialogHolder dialogHolder = new DialogHolder();
            dialogHolder.owner = this;
            dialogHolder.dialog = dialog;
            callback6.availability.getClass();
            // The receiver hears PACKAGE_ADDED broadcasts; the "package" data scheme is needed
            // because those broadcasts carry a package: URI and would not match a filter without
            // it.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            PackageReceiver receiver = new PackageReceiver(dialogHolder);
            // From API 33 the three-argument registerReceiver is used with flags 2; older releases
            // use the two-argument overload.
            if (Build.VERSION.SDK_INT >= 33) {
                if (Build.VERSION.SDK_INT >= 33) {
                    flags = 2;
                }
                applicationContext.registerReceiver(receiver, intentFilter, flags);
            } else {
                applicationContext.registerReceiver(receiver, intentFilter);
            }
            // The context is stored only after registration succeeds, so the unregister step below
            // knows which context to call and skips it when the field is null.
            receiver.context = applicationContext;
            // While the update check still returns true, the dialog and receiver stay in place and
            // this method returns.
            if (ServicesUtil.isUpdating(applicationContext)) {
                return;
            }
            // Otherwise the waiting state is torn down: the pending failure is cleared, message 3
            // goes to the manager's handler, the dialog is dismissed if showing, and the receiver
            // is unregistered.
            LifecycleCallback callback7 = (LifecycleCallback) this.target;
            callback7.pendingFailure.set(null);
            Handler handler = callback7.manager.handler;
            handler.sendMessage(handler.obtainMessage(3));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Locking the receiver and nulling its context after unregistering means any other
            // path that unregisters under the same lock sees null and does not unregister twice.
            synchronized (receiver) {
                Context context = receiver.context;
                if (context != null) {
                    context.unregisterReceiver(receiver);
                }
                receiver.context = null;
            }
        }
    }

    /**
     * Looks up the running worker for the work id in payload and, if its spec has constraints,
     * starts constraint tracking for it on the foreground dispatcher. Specs without a running
     * worker or without constraints are left untracked.
     */
    private final void registerPendingJob() {
        WorkItem workSpec;
        ForegroundDispatcher dispatcher = (ForegroundDispatcher) this.target;
        WorkProcessor processor = dispatcher.workManager.processor;
        String workId = (String) this.payload;
        // Only the spec is copied out under the processor lock, so that lock is not held while the
        // dispatcher lock is taken below.
        synchronized (processor.lock) {
            ResultCallback worker = processor.getRunningWorker(workId);
            workSpec = worker != null ? worker.workSpec : null;
        }
        if (workSpec == null || !workSpec.hasConstraints()) {
            return;
        }
        // The spec and its tracking job are stored under the same key inside one locked block, so
        // the two maps stay in step for readers that take the dispatcher lock.
        synchronized (((ForegroundDispatcher) this.target).lock) {
            ((ForegroundDispatcher) this.target).trackedSpecs.put(WorkKeys.keyOf(workSpec), workSpec);
            ForegroundDispatcher dispatcher2 = (ForegroundDispatcher) this.target;
            TrackingJob job = ConstraintListeners.listen(dispatcher2.constraintsTracker, workSpec, (TaskDispatcher) dispatcher2.taskExecutor.dispatcher, dispatcher2);
            ((ForegroundDispatcher) this.target).trackingJobs.put(WorkKeys.keyOf(workSpec), job);
        }
    }

    /**
     * Runs the wrapped task and then asks the serial executor to start its next one; the finally
     * block makes the hand-off happen even if the task throws, so one failure does not stall the
     * queue.
     */
    private final void runAndRelease() {
        try {
            ((Runnable) this.target).run();
        } finally {
            synchronized (((SerialExecutor) this.payload).lock) {
                ((SerialExecutor) this.payload).scheduleNext();
            }
        }
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Used only by kind 26 to count runnables run inline before a yield check.
        int count = 0;
        // Shared by kinds 18 and 19, which clear it on a broken precondition and then pass it to
        // checkState.
        boolean valid = true;
        switch (kind) {
            case 0:
                // Payload is the finished antecedent task; the callback's target is the dependent
                // task that this branch completes.
                TranslationTask translationTask = (TranslationTask) this.payload;
                // A canceled antecedent cancels the dependent without calling the continuation.
                if (translationTask.canceled) {
                    ((TranslationTask) ((TaskCallback) this.target).target).setCanceled();
                } else {
                    Object result;
                    try {
                        result = ((Continuation) ((TaskCallback) this.target).handler).then(translationTask);
                    } catch (TaskRuntimeException e) {
                        // A TaskRuntimeException wrapping an Exception is unwrapped so the
                        // dependent fails with the original cause; any other cause keeps the
                        // wrapper itself.
                        if (e.getCause() instanceof Exception) {
                            ((TranslationTask) ((TaskCallback) this.target).target).setException((Exception) e.getCause());
                            return;
                        }
                        ((TranslationTask) ((TaskCallback) this.target).target).setException(e);
                        return;
                    } catch (Exception e) {
                        ((TranslationTask) ((TaskCallback) this.target).target).setException(e);
                        return;
                    }
                    ((TranslationTask) ((TaskCallback) this.target).target).setResult(result);
                }
                return;
            case 1:
                // Like kind 0, but the continuation returns another task and the dependent
                // completes only when that task does.
                TaskCallback callback = (TaskCallback) this.target;
                TranslationTask resultTask = (TranslationTask) callback.target;
                TranslationTask nextTask;
                try {
                    nextTask = (TranslationTask) ((Continuation) callback.handler).then((TranslationTask) this.payload);
                } catch (TaskRuntimeException e) {
                    if (e.getCause() instanceof Exception) {
                        resultTask.setException((Exception) e.getCause());
                        return;
                    }
                    resultTask.setException(e);
                    return;
                } catch (Exception e) {
                    resultTask.setException(e);
                    return;
                }
                // A null task from the continuation fails the dependent with a
                // NullPointerException instead of listening on it.
                if (nextTask == null) {
                    callback.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    // The callback is registered as success, failure and canceled listener on the
                    // direct executor, so it runs on whatever thread completes nextTask.
                    AccountStore executor = TaskExecutors.directExecutor;
                    nextTask.addOnSuccessListener(executor, callback);
                    nextTask.addOnFailureListener(executor, callback);
                    TaskCallback canceledCallback = new TaskCallback((Executor) executor, (OnCanceledListener) callback);
                    // The canceled callback goes straight into listenerQueue, and flushIfComplete
                    // is called last, once all three listeners are in place.
                    nextTask.listenerQueue.add(canceledCallback);
                    nextTask.flushIfComplete();
                }
                return;
            case 2:
                // Kinds 2, 3 and 4 deliver completion, failure and success; each holds the monitor
                // of callback.handler so deliveries are serialized with any other code locking
                // that object.
                synchronized (((TaskCallback) this.target).handler) {
                    ((OnCompleteListener) ((TaskCallback) this.target).target).onComplete((TranslationTask) this.payload);
                }
                return;
            case 3:
                synchronized (((TaskCallback) this.target).handler) {
                    OnFailureListener onFailureListener = (OnFailureListener) ((TaskCallback) this.target).target;
                    Exception exc = ((TranslationTask) this.payload).getException();
                    // Kind 3 must only be queued for a task that failed, since a null exception
                    // fails this check.
                    Preconditions.checkNotNull(exc);
                    onFailureListener.onFailure(exc);
                }
                return;
            case 4:
                synchronized (((TaskCallback) this.target).handler) {
                    ((OnSuccessListener) ((TaskCallback) this.target).target).onSuccess(((TranslationTask) this.payload).getResult());
                }
                return;
            case 5:
                // Continues on success: the antecedent's result, not the task itself, goes to the
                // continuation, and the callback then follows the returned task as in kind 1.
                TaskCallback successCallback = (TaskCallback) this.target;
                TranslationTask continuedTask;
                try {
                    continuedTask = ((ResultContinuation) successCallback.handler).then(((TranslationTask) this.payload).getResult());
                } catch (TaskRuntimeException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof Exception) {
                        successCallback.onFailure((Exception) cause);
                        return;
                    }
                    successCallback.onFailure(e);
                    return;
                } catch (CancellationException e) {
                    successCallback.onCanceled();
                    return;
                } catch (Exception e) {
                    successCallback.onFailure(e);
                    return;
                }
                AccountStore directExecutor = TaskExecutors.directExecutor;
                continuedTask.addOnSuccessListener(directExecutor, successCallback);
                continuedTask.addOnFailureListener(directExecutor, successCallback);
                TaskCallback canceledListener = new TaskCallback((Executor) directExecutor, (OnCanceledListener) successCallback);
                continuedTask.listenerQueue.add(canceledListener);
                continuedTask.flushIfComplete();
                return;
            case 6:
                // Logs the work id under the tracker's tag and then hands the item to the
                // tracker's scheduler.
                WorkLogger logger = WorkLogger.get();
                String tag = DelayedWorkTracker.TAG;
                WorkItem workItem = (WorkItem) this.payload;
                logger.debug(tag, "Scheduling work " + workItem.id);
                ((DelayedWorkTracker) this.target).scheduler.schedule(workItem);
                return;
            case 7:
                // Supplies the real provider to a deferred one; the delegate may change from the
                // EMPTY marker only once, so a second call throws.
                DeferredProvider deferredProvider = (DeferredProvider) this.payload;
                ValueProvider valueProvider = (ValueProvider) this.target;
                ProviderHandler pendingHandler = null;
                if (deferredProvider.delegate != EmptyProviders.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                // The waiting handler is swapped out and the delegate installed in one locked
                // step, and the handler is then called outside the lock so its code does not run
                // while holding the deferred provider's monitor.
                synchronized (deferredProvider) {
                    ProviderHandler currentHandler = deferredProvider.handler;
                    deferredProvider.handler = null;
                    deferredProvider.delegate = valueProvider;
                    pendingHandler = currentHandler;
                }
                pendingHandler.handle(valueProvider);
                return;
            case 8:
                deliverTaskResult();
                return;
            case 9:
                // Handles a client's connection result, and only while the manager still holds a
                // connection for this API key.
                ConnectionStatus connectionStatus = (ConnectionStatus) this.payload;
                ConnectionCallbacks callbacks = (ConnectionCallbacks) this.target;
                ApiClient client = (ApiClient) callbacks.client;
                ClientConnection connection = (ClientConnection) ((ApiManager) callbacks.manager).clients.get((ApiKey) callbacks.apiKey);
                if (connection != null) {
                    if (connectionStatus.errorCode == 0) {
                        // Kinds 9 and 10 may arrive in either order; the remote service is fetched
                        // by whichever comes second. Example: result 0 arrives, sign-in is
                        // required and no accessor is stored yet, so nothing is fetched; kind 10
                        // later stores the accessor, sees connected true, and makes the call.
                        callbacks.connected = true;
                        if (client.requiresSignIn()) {
                            if (callbacks.connected) {
                                AccountAccessor accessor = (AccountAccessor) callbacks.accountAccessor;
                                if (accessor != null) {
                                    client.getRemoteService(accessor, (Set) callbacks.scopes);
                                }
                            }
                        } else {
                            // Clients that need no sign-in fetch the service at once with their
                            // own scopes.
                            try {
                                client.getRemoteService(null, client.getScopes());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                client.disconnect("Failed to get service from broker.");
                                connection.onConnectionFailed(new ConnectionStatus(10, null, null), null);
                            }
                        }
                    } else {
                        // A non-zero status is passed to the connection unchanged.
                        connection.onConnectionFailed(connectionStatus, null);
                    }
                }
                return;
            case 10:
                // Applies a sign-in response to the pending connection callbacks; the sign-in
                // client is shut down on every path that finishes normally.
                AlwaysTrueSupplier alwaysTrueSupplier = (AlwaysTrueSupplier) this.target;
                SignInResponse response = (SignInResponse) this.payload;
                ConnectionStatus signInStatus = response.connectionResult;
                if (signInStatus.errorCode == 0) {
                    ResolveAccountResponse resolveResponse = response.resolveAccountResponse;
                    Preconditions.checkNotNull(resolveResponse);
                    ConnectionStatus resolveStatus = resolveResponse.connectionResult;
                    // Sign-in can succeed while account resolution fails; that status fails the
                    // connection and the client is shut down before returning.
                    if (resolveStatus.errorCode != 0) {
                        String valueOf = String.valueOf(resolveStatus);
                        Exception exc2 = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(valueOf), exc2);
                        alwaysTrueSupplier.callbacks.failConnection(resolveStatus);
                        alwaysTrueSupplier.signInClient.shutdown();
                        return;
                    }
                    ConnectionCallbacks signInCallbacks = alwaysTrueSupplier.callbacks;
                    IBinder iBinder = resolveResponse.accessorBinder;
                    AccountAccessor accountAccessor;
                    if (iBinder == null) {
                        accountAccessor = null;
                    } else {
                        int stubMarker = AccessorStub.marker;
                        // queryLocalInterface returns the object itself when the binder lives in
                        // this process, avoiding IPC; otherwise a proxy over the binder is built.
                        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (queryLocalInterface instanceof AccountAccessor) {
                            accountAccessor = (AccountAccessor) queryLocalInterface;
                        } else {
                            accountAccessor = new BinderProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 2);
                        }
                    }
                    Set set = alwaysTrueSupplier.scopes;
                    // Dereferences the callbacks so a null value fails here with a
                    // NullPointerException.
                    signInCallbacks.getClass();
                    // A missing accessor or missing scopes fail the connection with a new status
                    // of code 4.
                    if (accountAccessor == null || set == null) {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        signInCallbacks.failConnection(new ConnectionStatus(4, null, null));
                    } else {
                        // Accessor and scopes are stored even when not yet connected, so a later
                        // kind 9 result can use them.
                        signInCallbacks.accountAccessor = accountAccessor;
                        signInCallbacks.scopes = set;
                        if (signInCallbacks.connected) {
                            ((ApiClient) signInCallbacks.client).getRemoteService(accountAccessor, set);
                        }
                    }
                } else {
                    alwaysTrueSupplier.callbacks.failConnection(signInStatus);
                }
                alwaysTrueSupplier.signInClient.shutdown();
                return;
            case 11:
                handleConnectionFailure();
                return;
            case 12:
                // Replays the recorded lifecycle state onto a newly attached callback in order.
                // Example: state 3 gives onCreate, onStart, onResume; state 4 adds onStop after
                // those; state 0 calls nothing.
                LifecycleCallback lifecycleCallback = (LifecycleCallback) this.payload;
                CallbackState callbackState = (CallbackState) this.target;
                if (callbackState.state > 0) {
                    Bundle bundle = (Bundle) callbackState.savedState;
                    if (bundle != null) {
                        // onCreate gets only the nested bundle under this key, or null when there
                        // is no saved state.
                        bundle = bundle.getBundle("ConnectionlessLifecycleHelper");
                    }
                    lifecycleCallback.onCreate(bundle);
                }
                if (callbackState.state >= 2) {
                    // Marked started before onStart runs; handleConnectionFailure checks this flag
                    // before acting.
                    lifecycleCallback.started = true;
                    lifecycleCallback.onStart();
                }
                if (callbackState.state >= 3) {
                    lifecycleCallback.onResume();
                }
                if (callbackState.state >= 4) {
                    lifecycleCallback.onStop();
                    return;
                }
                return;
            case 13:
                registerPendingJob();
                return;
            case 14:
                runAndRelease();
                return;
            case 15:
                // Finishes a background load and always marks the task with status 3 at the end.
                LoadTask loadTask = (LoadTask) this.target;
                Object data = this.payload;
                // A cancelled task that is the loader's cancelling task clears that slot and lets
                // the loader run any pending task.
                if (loadTask.cancelled.get()) {
                    BackgroundLoader loader = loadTask.loader;
                    if (loader.cancellingTask == loadTask) {
                        SystemClock.uptimeMillis();
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else {
                    BackgroundLoader loader2 = loadTask.loader;
                    // A task that is no longer current is handled as a cancellation; only the
                    // current task of a loader that is not abandoned delivers its data.
                    if (loader2.currentTask != loadTask) {
                        if (loader2.cancellingTask == loadTask) {
                            SystemClock.uptimeMillis();
                            loader2.cancellingTask = null;
                            loader2.executePendingTask();
                        }
                    } else if (!loader2.abandoned) {
                        SystemClock.uptimeMillis();
                        loader2.currentTask = null;
                        z_2 listener = loader2.listener;
                        if (listener != null) {
                            // The listener gets the data through one of two methods, chosen by
                            // whether this thread is the main looper's thread.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                listener.j(data);
                            } else {
                                listener.h(data);
                            }
                        }
                    }
                }
                loadTask.status = 3;
                return;
            case 16:
                // Runs until the tracked set is empty, blocking on the queue for each enqueued
                // reference.
                ReferenceQueue referenceQueue = (ReferenceQueue) this.payload;
                while (!((Set) this.target).isEmpty()) {
                    try {
                        CleanupReference reference = (CleanupReference) referenceQueue.remove();
                        // Cleanup runs only if this reference was still in its set, so a reference
                        // already removed elsewhere does not run its cleanup a second time.
                        if (!reference.references.remove(reference)) {
                            continue;
                        }
                        reference.clear();
                        reference.cleanup.run();
                    } catch (InterruptedException e) {
                    }
                }
                return;
            case 17:
                // Runs the callable and completes the source with its result. A
                // ProcessingException passes through as is; any other Exception is wrapped in one
                // with a fixed message. Throwables that are not Exceptions are not caught here.
                Callable callable = (Callable) this.payload;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
                Object callResult;
                try {
                    callResult = callable.call();
                } catch (ProcessingException e) {
                    taskCompletionSource.setException(e);
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(new ProcessingException("Internal error has occurred when executing ML Kit tasks", e));
                    return;
                }
                taskCompletionSource.setResult(callResult);
                return;
            case 18:
                ModelResource modelResource = (ModelResource) this.payload;
                TaskCompletionSource releaseSource = (TaskCompletionSource) this.target;
                // Drops one reference to the model. Example: count 2 goes to 1 and the model stays
                // loaded; count 1 goes to 0, releasing it and marking it not loaded; count 0 goes
                // to -1 and fails checkState.
                int decrementAndGet = ((AtomicInteger) modelResource.refCount).decrementAndGet();
                if (decrementAndGet < 0) {
                    valid = false;
                }
                Preconditions.checkState(valid);
                if (decrementAndGet == 0) {
                    modelResource.release();
                    ((AtomicBoolean) modelResource.loaded).set(false);
                }
                // Both registries are cleared on every release, whatever the remaining count,
                // before the source completes with null.
                ModelRegistry.entries.clear();
                ResourceRegistry.entries.clear();
                releaseSource.setResult(null);
                return;
            case 19:
                ItemMapper itemMapper = (ItemMapper) this.payload;
                // Claims the mapper's active-thread slot; if another thread already held it,
                // checkState fails before the task runs.
                if (((AtomicReference) itemMapper.activeThread).getAndSet(Thread.currentThread()) != null) {
                    valid = false;
                }
                Preconditions.checkState(valid);
                Runnable runnable = (Runnable) this.target;
                try {
                    runnable.run();
                } catch (Throwable th) {
                    // On a throw the slot is still cleared and the queue drained; a failure during
                    // that cleanup is attached to the original as a suppressed exception, and the
                    // original is rethrown.
                    try {
                        ((AtomicReference) itemMapper.activeThread).set(null);
                        itemMapper.drainQueue();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                ((AtomicReference) itemMapper.activeThread).set(null);
                itemMapper.drainQueue();
                return;
            case 20:
                ((LifecycleCheckCallbacks) this.payload).currentActivity = this.target;
                return;
            case 21:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((LifecycleCheckCallbacks) this.target);
                return;
            case 22:
                // Stops an activity through reflection: target is its token and payload the
                // activity thread. The overload taking a reason string is used when it was found;
                // otherwise the older one without it.
                Object token = this.target;
                Object activityThread = this.payload;
                try {
                    Method method = ActivityRecreatorHelper.performStopWithReason;
                    if (method != null) {
                        method.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                        return;
                    } else {
                        ActivityRecreatorHelper.performStop.invoke(activityThread, token, Boolean.FALSE);
                        return;
                    }
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                    return;
                } catch (Throwable th3) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th3);
                    return;
                }
            case 23:
                ((Receiver) this.target).receive((Signal) this.payload);
                return;
            case 24:
                ((Receiver) this.payload).receive((Message) this.target);
                return;
            case 25:
                JobService jobService = (JobInfoSchedulerService) this.payload;
                JobParameters jobParameters = (JobParameters) this.target;
                int serviceMarker = JobInfoSchedulerService.b;
                // Tells the job service the job is done; false asks the system not to reschedule
                // it.
                jobService.jobFinished(jobParameters, false);
                return;
            case 26:
                // Runs queued runnables inline on the current thread. Errors go to the exception
                // handlers so the loop keeps going; it ends when the queue is empty or when a
                // yield is due.
                LimitedDispatcher limitedDispatcher = (LimitedDispatcher) this.target;
                TaskDispatcher taskDispatcher = limitedDispatcher.dispatcher;
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable th4) {
                        ExceptionHandlers.handle(TaskDefaults.empty, th4);
                    }
                    Runnable next = limitedDispatcher.obtainTask();
                    if (next == null) {
                        return;
                    }
                    this.payload = next;
                    count++;
                } while (count < 16 || !taskDispatcher.isDispatchNeeded(limitedDispatcher));
                taskDispatcher.dispatch(limitedDispatcher, this);
                return;
            case 27:
                // Applies the typeface in target; nothing happens when the value cast from the
                // holder is null.
                b0_2 typefaceHolder = (b0_2) this.payload;
                Typeface typeface = (Typeface) this.target;
                TypefaceTarget typefaceTarget = (TypefaceTarget) typefaceHolder.c;
                if (typefaceTarget != null) {
                    typefaceTarget.setTypeface(typeface);
                }
                return;
            default:
                ((ValueConsumer) this.payload).accept(this.target);
                return;
        }
    }

    /**
     * Payload comes first here, unlike the three-argument constructor; the boolean is not stored.
     */
    public TaskRunnable(Object payload, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
