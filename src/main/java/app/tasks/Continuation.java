/*
 * Maps a finished task to a value and may throw ProcessingException.
 */
package app.tasks;

import errors.ProcessingException;

public interface Continuation {
    Object then(TranslationTask translationTask) throws ProcessingException;
}
