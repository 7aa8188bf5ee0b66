/*
 * Task adapter that reports TaskDefaults.defaultHandler as its result handler and whose transform
 * passes each result through NonNullValidator, returning it unchanged.
 */
package app.task.impl;

import task.TaskConfig;
import task.TaskDefaults;
import task.TaskResultHandler;

import taskbase.BaseTaskAdapter;

import util.NonNullValidator;

public final class NonNullTaskAdapter extends BaseTaskAdapter {

    @Override
    public final TaskResultHandler getResultHandler() {
        return TaskDefaults.defaultHandler;
    }

    @Override
    public final Object transform(Object obj) {
        NonNullValidator.validate(obj);
        return obj;
    }

    public NonNullTaskAdapter(TaskConfig metadata) {
        super(metadata);
    }
}
