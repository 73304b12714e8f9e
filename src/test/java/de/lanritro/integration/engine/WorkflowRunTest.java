package de.lanritro.integration.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.tree.iXexecutionTree;
import de.lanritro.integration.engine.tree.iXexecutionTreeElement;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Transitions, modules and init errors, on the processes of src/test/resources/repository/10.
 */
public class WorkflowRunTest {

	@Test
	public void conditionsChooseTheBranchByStatus() {
		// with input Start has status 1: = > and not(<>) hold; without, status 0: the or branch
		WorkflowRun with = new WorkflowRun("branch.wrf", "abc");
		assertEquals(1, with.engine.getEndStatus());
		assertEquals("abc", with.result());
		WorkflowRun without = new WorkflowRun("branch.wrf", null);
		assertEquals(0, without.engine.getEndStatus());
	}

	@Test
	public void allBranchesRunInPriorityOrderAndTheLastStopWins() {
		// priority 1 (counter, status 0) runs first, priority 2 (dummy, status 1) last
		assertEquals(1, new WorkflowRun("priority.wrf", "abc").engine.getEndStatus());
	}

	@Test
	public void portsNameTheActionStopTakesItsStatusFrom() {
		WorkflowRun run = new WorkflowRun("ports.wrf", "abc");
		assertEquals(0, run.engine.getEndStatus());
		assertEquals("abc", run.result());
	}

	@Test
	public void failingActionStopsTheRunUnlessAConditionHandlesIt() throws Exception {
		WorkflowRun failed = new WorkflowRun("error.wrf", "abc");
		assertFalse(failed.executed);
		assertEquals(-1, failed.engine.getEndStatus());
		assertNull(failed.actionFile("status", 2));

		WorkflowRun handled = new WorkflowRun("handled.wrf", "abc");
		assertTrue(handled.executed);
		assertEquals(1, handled.engine.getEndStatus());
		assertEquals("1", handled.actionFile("status", 2));
	}

	@Test
	public void actionTextOfATransitionReplacesTheActionParameter() throws Exception {
		// the To's <Action> turns the iXcontext "get" into a "put"
		WorkflowRun run = new WorkflowRun("actiontext.wrf", "abc");
		assertEquals(1, run.engine.getEndStatus());
		assertEquals("abc", run.actionFile("result", 2));
	}

	@Test
	public void contextPutGetAndRemove() throws Exception {
		WorkflowRun run = new WorkflowRun("context.wrf", "abc");
		assertEquals("abc", run.actionFile("result", 3)); // get
		assertEquals("abc", run.actionFile("result", 4)); // remove
		assertEquals("0", run.actionFile("status", 5)); // removed: nothing left
	}

	@Test(timeout = 20000)
	public void counterKeepsItsStateAcrossTheLoop() {
		assertEquals(1, new WorkflowRun("loop.wrf", "abc").engine.getEndStatus());
	}

	@Test
	public void rollbackBranchThatLoopsGoesBackToItsAction() {
		// 0 -> 1 -> 2 -> 3 -> 999; 2's rollback branch runs 1 again
		iXexecutionTreeElement again = new iXexecutionTreeElement(1);
		Map transitions = new HashMap();
		transitions.put(0, Arrays.asList(new iXexecutionTreeElement(1)));
		transitions.put(1, Arrays.asList(new iXexecutionTreeElement(2)));
		transitions.put(2, Arrays.asList(new iXexecutionTreeElement(3), again));
		transitions.put(3, Arrays.asList(new iXexecutionTreeElement(999)));
		Map rollbacks = new HashMap();
		rollbacks.put(2, Arrays.asList(again));
		iXexecutionTree tree = new iXexecutionTree(transitions, rollbacks);
		tree.start();
		assertEquals(1, tree.step().getActionID());
		assertEquals(2, tree.step().getActionID());
		assertEquals(3, tree.step().getActionID());
		assertEquals(1, tree.makeRollback().getActionID());
		assertEquals(2, tree.step().getActionID());
	}

	@Test
	public void timerWaits() {
		long start = System.currentTimeMillis();
		WorkflowRun run = new WorkflowRun("timer.wrf", "abc");
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("abc", run.result());
	}

	@Test
	public void subProcessGivesItsResultAndStatus() {
		WorkflowRun run = new WorkflowRun("outer.wrf", "abc");
		assertEquals("abc", run.result());
		assertEquals(1, run.engine.getEndStatus());
		assertEquals(0, new WorkflowRun("outer.wrf", null).engine.getEndStatus());
	}

	@Test
	public void missingOrBrokenProcessGivesAnInitError() {
		String[] files = { "missing.wrf", "broken.wrf" };
		for (int i = 0; i < files.length; i++) {
			WorkflowRun run = new WorkflowRun(files[i], "abc");
			assertFalse(run.engine.isInitOk());
			assertEquals("Exception while reading and parsing workflow.", run.engine.getEngineInitError());
			assertFalse(run.executed);
		}
	}

	@Test
	public void processFileChangesApplyAtOnceOutsideProductionMode() throws Exception {
		File wrf = new File("src/test/resources/repository/10/changing.wrf");
		byte[] branch = Files.readAllBytes(new File(wrf.getParentFile(), "branch.wrf").toPath());
		byte[] priority = Files.readAllBytes(new File(wrf.getParentFile(), "ports.wrf").toPath());
		try {
			Files.write(wrf.toPath(), branch);
			assertEquals(1, new WorkflowRun("changing.wrf", "abc").engine.getEndStatus());
			Files.write(wrf.toPath(), priority);
			assertEquals(0, new WorkflowRun("changing.wrf", "abc").engine.getEndStatus());
		} finally {
			wrf.delete();
		}
	}
}
