/*
 * Supplies BayesianNetwork structure states to a generic search such as HillClimbingSearch. Every
 * state is built by fitting a network on the training keys and scoring it with BIC on the test
 * keys, so each successor costs a full fit and score. Each successor adds one edge that is absent
 * in both directions and keeps the graph acyclic. Successors are shuffled, so which tied state
 * breakTies picks varies between runs.
 */
package edu.ou.utz8239.bayesnet.search;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.evaluation.BICScoreProvider;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgrapht.DirectedGraph;
import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Problem for search for the optimal structure of a bayesian network.  Take a starting state
 * with no edges in the graph.  The successor set is all the structures resulting from the
 * current state having one additional edge.  The count of successors is 2 times the number of possible
 * edges (the edges can be either direction).  A state's score is obtained using the BIC score.
 *  
 *
 */
public class BayesianNetworkSearchProblem implements SearchProblem<BayesianNetworkState>{

	private static Logger logger = Logger.getLogger(BayesianNetworkSearchProblem.class);
	
	/**
	 * Vertices of the empty starting graph.
	 */
	private final Set<AttributeClass> classes;
	
	private final InstanceSource source;

	/**
	 * Instance keys passed to BayesianNetworkFactory when each network is fitted.
	 */
	private final TIntArrayList trainingKeys;
	
	/**
	 * Instance keys on which BICScoreProvider scores each fitted network.
	 */
	private final TIntArrayList testKeys;
	
	public BayesianNetworkSearchProblem(final Set<AttributeClass> classes, final InstanceSource source, final TIntArrayList trainingKeys, final TIntArrayList testKeys){
		
		this.classes = classes;
		this.source = source;
		this.trainingKeys = trainingKeys;
		this.testKeys = testKeys;
		
	}
	
	@Override
	public BayesianNetworkState breakTies(
			List<BayesianNetworkState> bestStates) {
		// Ties arrive in the shuffled successor order, so index 0 is a random pick among them; an
		// empty list would throw.
		return bestStates.get(0);
	}

	@Override
	public int compareStates(BayesianNetworkState state1,
			BayesianNetworkState state2) {
		
		if(state1 == state2){
			return 0;
		}
		
		// Null ranks below any state, which lets a search start its best-so-far at null; two nulls
		// are equal through the identity check above.
		if(state1 == null){
			return -1;
		}else if(state2 == null){
			return 1;
		}
		
		// Otherwise the state with the higher score ranks higher, through
		// BayesianNetworkState.compareTo.
		return state1.compareTo(state2);
		
	}

	@Override
	public BayesianNetworkState getInitialState() {

		DirectedGraph<AttributeClass, DefaultEdge> struct = new DefaultDirectedGraph<AttributeClass, DefaultEdge>(
				DefaultEdge.class);
		
		for (AttributeClass clazz : classes) {
			struct.addVertex(clazz);
		}
		
		return createBayesianNetworkState("Initial", struct);

	}

	@Override
	public double getScore(BayesianNetworkState state) {
		
		if(state == null){
			return Double.NaN;
		}
		
		return state.getScore();
		
	}

	
	protected Collection<DirectedGraph<AttributeClass, DefaultEdge>> getPossibleStructures(
			final BayesianNetworkState state){

		// Rebuilds the edge graph from the network; edgeAllowed mutates it only temporarily.
		DirectedGraph<AttributeClass, DefaultEdge> currentStructure = BayesianNetworkFactory
				.toStructureGraph(state.getNetwork());

		List<DirectedGraph<AttributeClass, DefaultEdge>> successors = new ArrayList<DirectedGraph<AttributeClass, DefaultEdge>>();
		
		// The two loops cover every ordered pair, so A-B and B-A are tried separately. Example:
		// with three vertices and only A->B, the pairs A-B and B-A are rejected, which leaves 4
		// successors.
		for(AttributeClass v1: currentStructure.vertexSet()){
			for(AttributeClass v2: currentStructure.vertexSet()){

				if(edgeAllowed(v1, v2, currentStructure)){

					// Each successor gets its own copy, so adding the edge leaves the current
					// structure unchanged.
					DirectedGraph<AttributeClass, DefaultEdge> nextStruct = copyGraph(currentStructure);
					nextStruct.addEdge(v1, v2);

					successors.add(nextStruct);

				}

			}

		}
		
		return successors;
		
	}
	
	
	@Override
	public Collection<BayesianNetworkState> getSuccessors(
			BayesianNetworkState state) {
		
		List<DirectedGraph<AttributeClass, DefaultEdge>> structures = new ArrayList<DirectedGraph<AttributeClass, DefaultEdge>>(
				getPossibleStructures(state));

		// The shuffle uses Collections.shuffle's own random source, not RandomFactory.
		Collections.shuffle(structures);
		
		List<BayesianNetworkState>  successors = new ArrayList<BayesianNetworkState>();
		for(DirectedGraph<AttributeClass, DefaultEdge> structure: structures){
			// Names follow the shuffled order: Network_1, Network_2, and so on.
			successors.add(createBayesianNetworkState("Network_" + (successors.size() + 1), structure));
		}
		
		return successors;
		
	}

	private DirectedGraph<AttributeClass, DefaultEdge> copyGraph(DirectedGraph<AttributeClass, DefaultEdge> toCopy) {

		// The copy shares the AttributeClass vertex objects but gets new edge objects.
		DirectedGraph<AttributeClass, DefaultEdge> copy = new DefaultDirectedGraph<AttributeClass, DefaultEdge>(
				DefaultEdge.class);

		for (AttributeClass vertex : toCopy.vertexSet()) {
			copy.addVertex(vertex);
		}

		for (DefaultEdge edge : toCopy.edgeSet()) {
			copy.addEdge(toCopy.getEdgeSource(edge), toCopy.getEdgeTarget(edge));
		}

		return copy;
	}

	private BayesianNetworkState createBayesianNetworkState(final String name,
			final DirectedGraph<AttributeClass, DefaultEdge> struct) {

		// Any exception from fitting or scoring is rethrown unchecked and carries the state name.
		try {
			BayesianNetwork initNetwork = BayesianNetworkFactory
					.createBayesianNetwork(struct, name, source, trainingKeys);

			double score = BICScoreProvider.getBICScoreProvider().score(
					initNetwork, source, testKeys);

			logger.info("Score for " + name + " is " + score);

			return new BayesianNetworkState(initNetwork, score);

		} catch (Exception ex) {
			throw new RuntimeException("Unable to create state named " + name, ex);
		}

	}
	
	protected boolean edgeAllowed(final AttributeClass v1, final AttributeClass v2, final DirectedGraph<AttributeClass, DefaultEdge> struct){

		// Self-loops are never allowed.
		if (v1.equals(v2)) {
			return false;
		}

		if ((!struct.containsEdge(v1, v2)) && (!struct.containsEdge(v2, v1))) {

			// Adds the edge tentatively to test for a cycle, then removes it so struct is restored
			// before returning. Example: with A->B and B->C, adding C->A closes a cycle and is
			// refused.
			struct.addEdge(v1, v2);
			CycleDetector<AttributeClass, DefaultEdge> detector = new CycleDetector<AttributeClass, DefaultEdge>(
					struct);

			boolean cycle = detector.detectCycles();

			struct.removeEdge(v1, v2);

			if (cycle == false) {
				return true;
			}

		}

		return false;
		
	}
	
}
