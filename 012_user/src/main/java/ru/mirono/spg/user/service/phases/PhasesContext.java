/*
 * Sends a phase code to every test phase bean that carries the testPhase qualifier.
 */
package ru.mirono.spg.user.service.phases;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.mirono.spg.user.service.exception.TestRunException;

@Component
public class PhasesContext {


    /**
     * The injection is not required, so with no such beans the empty list stays and run does
     * nothing.
     */
    @Autowired(required = false)
    @Qualifier(value = "testPhase")
    private List<PhaseTestRun> testRuns = new ArrayList<PhaseTestRun>();


    public void run(String guid, String phaseCode) throws TestRunException {
        for (PhaseTestRun testRun : testRuns) {
            // Every bean with a matching code runs, in list order. An unknown code runs none, and
            // a null phaseCode throws NullPointerException.
            if (phaseCode.equals(testRun.getCode())) {
                testRun.run(guid);
            }
        }
    }
}
