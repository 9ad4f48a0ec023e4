package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.exceptions.NodeDoesNotExistException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;
import edu.ou.utz8239.bayesnet.probabilties.utils.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.UnmodifiableDirectedGraph;
import org.jgrapht.traverse.TopologicalOrderIterator;

/**
 * This class represents a Bayesian Network, or as it is sometime referred to as 
 * a belief network, casual network, causal probabilistic network, etc. It 
 * contains a graph that embeds the structure of the network, and the conditional
 * probability tables attached to each node. Each node in the graph represents
 * a concept, but is wrapped in the BayesNode class so simplify probabilistic
 * reasoning.
 */
public class BayesianNetwork {
	private static Logger logger = Logger.getLogger(BayesianNetwork.class);
	private final UnmodifiableDirectedGraph<BayesNode,DefaultEdge> graph;
	private String name;
	private Map<AttributeClass,BayesNode> nodes;
	
	/**
	 * Creates and initializes a network based on the specified directed
	 * graph, and an optional name
	 * @param name the name of the network
	 * @param g the network
	 */
	public BayesianNetwork(String name, DirectedGraph<BayesNode,DefaultEdge> g){
		this.name = name;
		this.graph = new UnmodifiableDirectedGraph<BayesNode,DefaultEdge>(g);
		this.nodes = new HashMap<AttributeClass,BayesNode>();
		// nodes must exist before initNetwork fills it.
		initNetwork();
	}
	
	/**
	 * Sets the name of the network to the specified string
	 * @param name the name to call this network
	 */
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Initializes the network by precomputing node parents
	 * and node mappings
	 */
	private void initNetwork(){
		// Parents are stored on the node objects themselves. A node placed in two networks keeps
		// the parents of whichever network was built last.
		for(BayesNode node: graph.vertexSet()){
			// Store this mapping
			nodes.put(node.getProbabilityClass(), node);
			Set<BayesNode> parents = new HashSet<BayesNode>();
			// The sources of a node's incoming edges are exactly its parents.
			for(DefaultEdge edge: graph.incomingEdgesOf(node)){
				// The other endpoint can be found
				parents.add(graph.getEdgeSource(edge));
			}
			node.setParents(parents);
		}
	}
	
	/**
	 * Returns the network's name
	 * @return the name of the network
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * Returns the nodes of the network in an ordered
	 * as a list, in ordered by a topological traversal
	 * @return the list of ordered nodes 
	 */
	public List<BayesNode> getTopDownOrderedNodes(){
		List<BayesNode> nodes = new ArrayList<BayesNode>();
		// Parents always come before their children in this order. This needs an acyclic graph.
		TopologicalOrderIterator<BayesNode,DefaultEdge> itr = new TopologicalOrderIterator<BayesNode,DefaultEdge>(graph);
		while(itr.hasNext()){
			nodes.add(itr.next());
		}
		return Collections.unmodifiableList(nodes);
	}
	
	/**
	 * Returns a set of {@link AttributeClass} used by this bayesian
	 * network. These are the unobserved variables associated with each
	 * node.
	 * @return the set of variables
	 */
	public Set<AttributeClass> getVariables(){
		Set<AttributeClass> vars = new HashSet<AttributeClass>();
		for(BayesNode node:graph.vertexSet()){
			vars.add(node.getProbabilityClass());
		}
		return Collections.unmodifiableSet(vars);
	}
	
	/**
	 * Returns a read only set view of the nodes in this network
	 * @return the set of nodes
	 */
	public Set<BayesNode> getNodes(){
		// This returns the graph's own read-only vertex set; no copy is made here.
		return graph.vertexSet();
	}
	
	/**
	 * Returns the structure that underlies this network. This
	 * does not contain cpt tables.
	 * @return the network structure
	 */
	public DirectedGraph<BayesNode,DefaultEdge> getNetworkStructure(){
		return this.graph;
	}
	
	/**
	 * Locates the node representing the {@link AttributeClass} in this network.
	 * If none is available, null is returned.
	 * @param var the class to search for
	 * @return the node representing the class or null 
	 */
	public BayesNode getNode(AttributeClass var){
		return nodes.get(var);
	}
	
	/**
	 * Gets all the children nodes of the specified node. This is done by examining
	 * each of the node's edges which represent the relationship of both parent
	 * and child.
	 * @param node the node to find all children for
	 * @return a set of children for this node
	 */
	public Set<BayesNode> getChildren(BayesNode node){
		Set<BayesNode> children = new HashSet<BayesNode>();
		// edgesOf returns both incoming and outgoing edges, so only edges that start at this node
		// count as child links.
		for(DefaultEdge edge:graph.edgesOf(node)){
			BayesNode edgeSource = graph.getEdgeSource(edge);
			if(edgeSource.equals(node)){
				children.add(graph.getEdgeTarget(edge));
			}
		}
		return Collections.unmodifiableSet(children);
	}
	
	/**
	 * Infers a probability distribution for the specified variable based on
	 * the evidence presented in the associated cpt tree if given a complete 
	 * set of evidence for all conditionals associated to this variables (i.e. a
	 * variables parents but not in turn, their parents). If this is not given 
	 * then an allocation of probabilities for all ancestors of the node must be 
	 * inferred. This process begins by locating all unobserved variables 
	 * in this node's ancestory, inference is called recursively up the parent 
	 * tree until roots are found, at which point the marginal probability for each 
	 * root is returned. If a root node isn't explicilty observed in the criteria,
	 * then a flat probabilities are used instead.
	 * <p>
	 * If a null criteria is passed, then an empty criteria is used instead.
	 * <p>
	 * This method does not update the distribution as done in the lauritzen spiegelhalter
	 * method, see {@link LauritzenSpiegelhalterInference} for that. Also this methods output may
	 * not be more helpful for inference such as forwards-backwards given a series of evidences 
	 * such that P(x_t+1, x_t-1 | e_1 ... e_last), for which the method mentioned 
	 * provide better amortized running time.
	 * @param var the attribute class
	 * @param criteria the evidence
	 * @return the inferred distribution
	 */
	public ProbabilityDistribution inferProbability(AttributeClass var, Criteria criteria){
		BayesNode node = getNode(var);		
		if(node == null){
			throw new IllegalArgumentException( new NodeDoesNotExistException("A node for "+var+" does not exist in this net"));
		}	
		if(criteria == null){
			// Use a embty criteria instead
			criteria = Criteria.EMPTY;
		}
		// A root is answered from its table with empty evidence. Any evidence given for var itself
		// is not consulted here.
		if(node.getParents().isEmpty()){
			// Simply get the probability distribution associated with this table
			return ProbabilityDistribution.shieldNaNEqual(node.getCPT().getDistribution(Criteria.EMPTY));
		}
		// Do we have criteria for all the parents? Check only existence
		Criteria criteriaForNode = criteria.retainOnly(new HashSet<AttributeClass>(node.getCPT().getConditionals()));
		// When the kept evidence has as many entries as there are parents, the table row can be
		// read directly.
		if(criteriaForNode.getDegree() == node.getParents().size()){
			// We can simply extract the conditional as defined by this table
			return ProbabilityDistribution.shieldNaNEqual(node.getCPT().getDistribution(criteriaForNode));
		}
		
		// If we don't have criteria for all parents, we marginalize on all previous probilities
		Map<AttributeClass,ProbabilityDistribution> parentsDistributions = new HashMap<AttributeClass,ProbabilityDistribution>();
		// Each parent is inferred recursively with the full evidence. This ends only because the
		// graph is acyclic. A shared ancestor is recomputed once per path that reaches it.
		for(BayesNode parent:node.getParents()){
			parentsDistributions.put(parent.getProbabilityClass(), inferProbability(parent.getProbabilityClass(), criteria));
		}
		// Initialize the distribution
		ProbabilityDistribution distribution = new ProbabilityDistribution(node.getProbabilityClass());
		// Accumulator with one slot per value of var, starting at zero.
		double dist[] = new double[node.getProbabilityClass().getDegree()];
		
		Arrays.fill(dist,0.0);
		distribution.setProbabilities(dist);
		
		// Iterate over all the ammunition to determine individual probability
		Iterator<Criteria> rows = node.getCPT().iterator();
		while(rows.hasNext()){
			Criteria row = rows.next();
			// See if this row is culpable
			double probabilityInRow = 1.0;
			// Get an iterator for this row
			for(Attribute attrInRow:row){
				// For every attribute we need to determine if we can use a parent's distribution
				if(!criteriaForNode.containsAttributeClass(attrInRow.getVariable())){
					// Such that there is no criteria for this attribute class
					probabilityInRow *= MathUtils.shieldNaN(parentsDistributions.get(attrInRow.getVariable()).getProbability(attrInRow.getValue()), 1.0/attrInRow.getVariable().getDegree());
				}else{
					// Did the value we obtained from inference match up to the value we expected?
					if(!criteriaForNode.findAttribute(attrInRow.getVariable()).equals(attrInRow)){
						// Nope, the probability is zero for this row.
						probabilityInRow = 0.0;
					}
				}
			}
			// Rows with zero weight add nothing and are skipped. Example: unobserved parents with
			// P=0.6 and P=0.5 give weight 0.3, and slot i then gains 0.3 * P(var=i | row).
			if(probabilityInRow != 0.0){
				// Add the value to those already in the distribution for this probability class
				for(int i=0;i < distribution.getAttributeClass().getDegree();i++){
					double oldProb = distribution.getProbability(i);
					// A NaN table entry is replaced by 1/degree of var, the same uniform fallback
					// used for parents.
					double additional = probabilityInRow * MathUtils.shieldNaN(node.getCPT().getDistribution(row).getProbability(i),1.0/node.getCPT().getDistribution(row).getAttributeClass().getDegree());
					distribution.setProbability(i, oldProb + additional);
				}
			}
		}
		return ProbabilityDistribution.shieldNaNEqual(distribution);
	}
}
