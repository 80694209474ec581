package com.welrirel.viplugineclipse.evaluationservice;

import com.welrirel.viplugineclipse.LoadViAction;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Answers the "vi.enabled" property (plugin.xml) with whether vi emulation is switched on; a test
 * without a value expects true.
 */
public class ViEnabledPropertyTester extends PropertyTester {

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean expected = expectedValue == null || Boolean.parseBoolean(expectedValue.toString());
		return LoadViAction.isActivated() == expected;
	}
}
