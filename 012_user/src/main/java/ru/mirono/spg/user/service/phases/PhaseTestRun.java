/*
 * Contract for one test phase: a code used to select it, and a run that takes a test record guid.
 */
package ru.mirono.spg.user.service.phases;

public interface PhaseTestRun {


    public String getCode();

    public void run(String guid);

}
