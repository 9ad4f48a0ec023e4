/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6's Bayes-net classes.
 */
package kdl.bayes.edge.csp;

import kdl.bayes.PowerBayesNet;

/**
 * Gives every edge of a skeleton a direction.
 */
public abstract class CSPEdgeOrientation {

	public abstract PowerBayesNet orientEdges();
}
