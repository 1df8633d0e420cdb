/*
 * Declares one no-argument method, executeTasks, for implementers to run on request.
 */
package com.syrario.igcmobilemover.businesslogic;

public interface ExecuteTasks {
    public void executeTasks();
}
