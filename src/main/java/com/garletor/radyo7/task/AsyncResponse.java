/*
 * Callback contract: processFinish receives the single untyped result of finished work.
 */
package com.garletor.radyo7.task;

public interface AsyncResponse {

    void processFinish(Object output);
}
