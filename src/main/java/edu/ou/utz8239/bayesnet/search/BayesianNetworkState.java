/*
 * Pairs a fitted BayesianNetwork with its score. Ordering, equals and hashCode use only the score,
 * so two states with different structures but the same score are equal. isSame compares the graph
 * structures themselves.
 */
package edu.ou.utz8239.bayesnet.search;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultEdge;

public class BayesianNetworkState extends SearchState<BayesianNetworkState> {

	private final BayesianNetwork network;

	private final double score;

	public BayesianNetworkState(final BayesianNetwork network,
			final double score) {

		this.network = network;
		this.score = score;
	}

	public BayesianNetwork getNetwork() {
		return network;
	}

	public double getScore() {
		return score;
	}

	@Override
	public boolean isSame(BayesianNetworkState other) {
		
		DirectedGraph<AttributeClass, DefaultEdge> structure = BayesianNetworkFactory
				.toStructureGraph(network);

		DirectedGraph<AttributeClass, DefaultEdge> otherStructure = BayesianNetworkFactory
				.toStructureGraph(other.getNetwork());

		// Same vertices, same edge count and every edge found in the other graph mean that the
		// directed edge sets match, given no parallel edges.
		if(!structure.vertexSet().equals(otherStructure.vertexSet())){
			return false;
		}
		
		if(structure.edgeSet().size() != otherStructure.edgeSet().size()){
			return false;
		}
		
		for(DefaultEdge edge: structure.edgeSet()){
			if(!otherStructure.containsEdge(structure.getEdgeSource(edge), structure.getEdgeTarget(edge))){
				return false;
			}
		}
		
		return true;
		
	}
	
	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;

		long temp;

		temp = Double.doubleToLongBits(score);
		// Folds the 64-bit score pattern into an int, which matches equals because equals also
		// compares only the score bits.
		result = prime * result + (int) (temp ^ (temp >>> 32));

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		BayesianNetworkState other = (BayesianNetworkState) obj;

		if (Double.doubleToLongBits(score) != Double
				.doubleToLongBits(other.score)) {
			return false;
		}

		return true;
	}

	public int compareTo(BayesianNetworkState o) {
		
		// Double.compare puts NaN above every score and -0.0 below 0.0, so a NaN score would rank
		// as the best.
		return Double.compare(score, o.getScore());
				
	}

	@Override
	public String getName() {
		return network.getName();
	}
	
	@Override
	public String toString() {
		return getName() + ": " + getScore();
	}

}
