/*
 * Task adapter whose transform step passes each result through NonNullValidator and returns that
 * same object; configuration and default handler go to the base class.
 */
package app.task.impl;

import task.TaskConfig;
import task.TaskResultHandler;

import taskbase.BaseKeyedTaskAdapter;

import util.NonNullValidator;

public final class NonNullKeyedTaskAdapter extends BaseKeyedTaskAdapter {
    public NonNullKeyedTaskAdapter(TaskConfig metadata, TaskResultHandler defaultValue) {
        super(metadata, defaultValue);
    }

    @Override
    public final Object transform(Object obj) {
        NonNullValidator.validate(obj);
        return obj;
    }
}
