/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.search;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.local.RepeatedHillClimber;
import weka.core.Instances;

/**
 * Hill climbing from random starts, by weka's RepeatedHillClimber.
 */
public class HillClimb {

	/**
	 * Runs restarts climbs from an empty net with no cap on parents, keeping the problem's arc
	 * rule, and leaves the best structure in the problem's net.
	 */
	public static BNSearchState searchWithRestarts(final BNSearchProblem problem, int restarts) {
		RepeatedHillClimber climber = new RepeatedHillClimber() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean addArcMakesSense(BayesNet net, Instances instances, int head, int tail) {
				return problem.arcAllowed(tail, head) && super.addArcMakesSense(net, instances, head, tail);
			}

			@Override
			protected boolean reverseArcMakesSense(BayesNet net, Instances instances, int head, int tail) {
				return problem.arcAllowed(head, tail) && super.reverseArcMakesSense(net, instances, head, tail);
			}
		};
		climber.setRuns(restarts);
		return problem.search(climber);
	}
}
