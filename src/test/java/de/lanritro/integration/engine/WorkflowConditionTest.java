package de.lanritro.integration.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/**
 * Condition evaluation on action statuses, as the engine builds it from a To's Condition.
 */
public class WorkflowConditionTest {

	private static X4ModuleManager action(int status) {
		ModuleBuilderConfiguration config = new ModuleBuilderConfiguration();
		X4ModuleManager manager = new X4ModuleManager(new ModuleBuilder(config), null);
		manager.setStatus(status);
		return manager;
	}

	private static WorkflowCondition is(int status, String op, int value) {
		return new WorkflowCondition(action(status), op, value);
	}

	@Test
	public void comparisonOperators() {
		String[] ops = { "=", ">", "<", ">=", "<=", "<>", "!=", "~" };
		boolean[] at2 = { false, true, false, true, false, true, true, false };
		boolean[] at1 = { true, false, false, true, true, false, false, false };
		for (int i = 0; i < ops.length; i++) {
			assertEquals(ops[i] + " 1 on status 2", at2[i], is(2, ops[i], 1).result());
			assertEquals(ops[i] + " 1 on status 1", at1[i], is(1, ops[i], 1).result());
		}
	}

	@Test
	public void compoundConditions() {
		WorkflowCondition yes = is(1, "=", 1), no = is(1, "=", 0);
		assertTrue(new WorkflowCondition("and", Arrays.asList(new Object[] { yes, yes })).result());
		assertFalse(new WorkflowCondition("and", Arrays.asList(new Object[] { yes, no })).result());
		assertTrue(new WorkflowCondition("or", Arrays.asList(new Object[] { no, yes })).result());
		assertTrue(new WorkflowCondition("not", Arrays.asList(new Object[] { no })).result());
	}

	@Test
	public void actionsWithoutStatusAreSkippedUnlessNoOperandHasOne() {
		WorkflowCondition notRun = is(X4ModuleStates.NOT_EXECUTED_ERROR, "=", 1);
		assertTrue(new WorkflowCondition("or", Arrays.asList(new Object[] { is(1, "=", 1), notRun })).result());
		try {
			notRun.result();
			fail();
		} catch (WrongActionStatusException expected) {
		}
		try {
			new WorkflowCondition("or", Arrays.asList(new Object[] { notRun, is(999, "=", 1) })).result();
			fail();
		} catch (WrongActionStatusException expected) {
		}
	}
}
