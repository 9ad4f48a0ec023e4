/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.search;

import kdl.bayes.PowerBayesNet;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.local.TabuSearch;
import weka.core.Instances;

/**
 * Tabu search within a skeleton, by weka's TabuSearch.
 */
public class TabuHillClimb {

	/**
	 * Searches from an empty net with no cap on parents, adding arcs only where the skeleton
	 * links two nodes, and leaves the best structure in the problem's net.
	 */
	public static BNSearchState search(final BNConstrainedSearchProblem problem) {
		PowerBayesNet bayesNet = problem.getBayesNet();
		TabuSearch tabu = new TabuSearch() {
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
		// Every linked pair offers a move at each step, and the last move is never one of them, so
		// a tabu list no longer than the number of linked pairs always leaves a move to make.
		int links = 0;
		for (int parent = 0; parent < bayesNet.getNrOfNodes(); parent++) {
			for (int child = parent + 1; child < bayesNet.getNrOfNodes(); child++) {
				if (problem.arcAllowed(parent, child)) {
					links++;
				}
			}
		}
		if (links == 0) {
			return new BNSearchState(bayesNet);
		}
		tabu.setTabuList(Math.min(tabu.getTabuList(), links));
		return problem.search(tabu);
	}
}
