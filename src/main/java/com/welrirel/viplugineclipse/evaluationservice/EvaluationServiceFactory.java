package com.welrirel.viplugineclipse.evaluationservice;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Asks the workbench to re-evaluate the expressions that test "vi.enabled".
 */
public class EvaluationServiceFactory {

	public static void checkEvaluationService() {
		IEvaluationService evaluationService = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		if (evaluationService != null) {
			evaluationService.requestEvaluation("vi.enabled");
		}
	}
}
