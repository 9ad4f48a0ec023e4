/*
 * Fits the conditional probability tables of a Bayesian network to data read from an
 * InstanceSource. Each CPT row is set from counts over the source's instances, visiting nodes in
 * topological order. When some attributes are hidden, an expectation-maximization loop alternates
 * that counting step with an inference step. The inference step infers a distribution for each
 * hidden node per instance and writes it back into the source, so the source is shared state: one
 * step reads it and the other changes it. The loop stops on a small change in log-likelihood or at
 * an iteration cap, and a final counting pass refits the CPTs.
 */
package edu.ou.utz8239.bayesnet.learning;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.evaluation.LogLikelihoodProvider;
import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ConditionalProbabilityTable;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashSet;
import gnu.trove.TIntArrayList;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;
import gnu.trove.TIntProcedure;
import gnu.trove.TObjectProcedure;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.EdgeReversedGraph;
import org.jgrapht.traverse.TopologicalOrderIterator;

public class NetworkProbabilityLearner {
	
	private static Logger logger = Logger.getLogger(NetworkProbabilityLearner.class);
	
	/**
	 * Read for instance values and counts, and also written by the inference step, which stores
	 * inferred hidden distributions under each instance id.
	 */
	protected final InstanceSource source;

	public NetworkProbabilityLearner(InstanceSource source) {
		this.source = source;
	}
	
	/**
	 * Learn a network with hidden nodes.
	 * 
	 * @param network the network to learn
	 * @param keys the keys to learn
	 * @param hiddens set of concepts that are the hidden attributes, can be empty
	 * to learn a fully observable set of keys
	 */
	public void learnPartiallyObservableNetwork(BayesianNetwork network, 
											    TIntArrayList keys,
											    Set<AttributeClass> hiddens, 
											    double threshhold, 
											    int maxItr,
											    Random rand) throws Exception {
		
		logger.info(new StringBuilder("Learning network ")
			.append(network.getName()).append(" threshold=").append(threshhold)
			.append(" maximum iterations=").append(maxItr).toString());
		
		learnHiddenNodes(network,keys,hiddens,threshhold,maxItr,rand);
		// A last counting pass, so the CPTs are refit to the hidden values written by the final
		// inference step.
		performMStepFuzzyCounting(keys,network);
	}
	
	/**
	 * Learn a network without hidden nodes.
	 * 
	 * @param network the network to learn
	 * @param keys the keys to learn
	 */
	public void learnFullyObservableNetwork(BayesianNetwork network,
											TIntArrayList keys) throws Exception {
		
		// With no hidden attributes a single counting pass sets every CPT, and no iteration is
		// needed.
		performMStepFuzzyCounting(keys,network);
	}
	
	private void learnHiddenNodes(BayesianNetwork network, TIntArrayList keys,
								  Set<AttributeClass> hiddenClasses, 
								  double threshhold, int maxIterations,
								  Random rand)
									  throws Exception {
	
		int iteration = 0;
		
		// Both start at negative infinity, so for a finite score the first difference is infinite.
		// The loop therefore cannot stop on the threshold before its second iteration unless the
		// cap is reached first.
		double thisOne = Double.NEGATIVE_INFINITY;
		double lastOne = Double.NEGATIVE_INFINITY;
		
		do {
			performMStepFuzzyCounting(keys,network);
			performEStepUpdateHiddens(keys,network,hiddenClasses);

			// The previous score must be saved before the new one replaces it, or the measured
			// change would always be zero.
			lastOne = thisOne;
			thisOne = 
				LogLikelihoodProvider.getLogLikelihoodProvider().score(network,source,keys);

			iteration++;
			logger.debug(new StringBuilder("After iteration ")
				.append(iteration).append(" likelihood is ").append(thisOne)
				.append(" previous likelihood was ").append(lastOne).toString());

			// This same test ends the do-while below, so when it holds the hidden CPTs are
			// perturbed and then the loop exits.
			if (Math.abs(thisOne - lastOne) <= threshhold) {

				logger.info("Hit threshold so we mutate before next iterations");

				for (AttributeClass hiddenClass : hiddenClasses) {
					BayesNode nodeToMutate = network.getNode(hiddenClass);

					logger.debug(new StringBuilder("Mutating ")
						.append(nodeToMutate.getCPT()).toString());

					mutateCPT(nodeToMutate.getCPT(),rand);

					logger.debug(new StringBuilder("Mutated to ")
						.append(nodeToMutate.getCPT()).toString());
				}
			}

		} while (iteration < maxIterations && Math.abs(thisOne - lastOne) > threshhold);
			
		// Here iteration equals maxIterations when the cap ended the loop; a last pass that met
		// both the cap and the threshold is reported as hitting the cap.
		if (iteration >= maxIterations) {
			logger.warn("Learning stopped after maximum iterations where run");
		} else {
			logger.info(new StringBuilder("Stopped learning after threshold reached at iteration=").append(iteration)
				.toString());
		}
	}
	
	/**
	 * Replaces the distribution of one randomly chosen row with a random distribution over the
	 * node's variable; the other rows keep their values.
	 */
	private void mutateCPT(ConditionalProbabilityTable cpt, Random rand) {
		Criteria randomCriteria = generateRandomCriteria(cpt.getConditionals(),rand);
		cpt.setDistribution(randomCriteria,
			ProbabilityDistribution.createRandomDistribution(cpt.getVariable()));
	}
	
	private Criteria generateRandomCriteria(List<AttributeClass> conds,Random rand) {
		Set<Attribute> attrs = new HashSet<Attribute>();
		
		for (AttributeClass clazz : conds) {
			// nextInt(degree) yields a value index from 0 to degree-1, e.g. 0, 1 or 2 for a
			// three-valued conditional.
			int randomAssign = rand.nextInt(clazz.getDegree());
			attrs.add(new Attribute(clazz,(byte) randomAssign));
		}
		
		return Criteria.createFromAttributes(attrs);
	}
	
	/*
	 * Sample each hidden node conditioned on the rest of the network.
	 */
	private void performEStepUpdateHiddens(TIntArrayList ids, BayesianNetwork network, 
										   Set<AttributeClass> classes)
											throws Exception {		
	
		/*
		 * We reverse the graph so we process the parents in such an order that when we get
		 * to perform phase two for each parent, the child nodes has had their hidden 
		 * value resolved
		 */
		EdgeReversedGraph<BayesNode, DefaultEdge> reversedGraph = 
			new EdgeReversedGraph<BayesNode, DefaultEdge>(network.getNetworkStructure());
		// Every edge is reversed, so children come before parents in this order. Only nodes whose
		// class is in the hidden set are updated.
		TopologicalOrderIterator<BayesNode, DefaultEdge> iterator = 
			new TopologicalOrderIterator<BayesNode, DefaultEdge>(reversedGraph);
		
		BayesNode workingNode = null;
		
		while (iterator.hasNext()) {
			workingNode = iterator.next();

			if (!classes.contains(workingNode.getProbabilityClass())) {
				continue;
			}

			updateHiddenNode(ids,network,workingNode);
		}
	}

	/*
	 * Sample/update a single hidden node.
	 */
	protected void updateHiddenNode(final TIntArrayList ids, 
									final BayesianNetwork network,
									final BayesNode node)
										throws Exception {
	
		// Holds the inferred distributions per instance id. Every id is inferred first, and values
		// are written to the source only after all ids are done.
		final TIntObjectHashMap<THashSet<ProbabilityDistribution>> store = 
			new TIntObjectHashMap<THashSet<ProbabilityDistribution>>();
		// Only these classes are read for each instance, as the evidence the inference conditions
		// on.
		final Set<AttributeClass> markovBlanket = getMarkovBlanket(network,node);
	
		/*
		 * This code looks wonky because it is.  We need to wrap an exception
		 * around a method call and this can't be done in Trove.
		 */
		ids.forEach(new TIntProcedure() {
			@Override
			public boolean execute(int id) {
				Map<AttributeClass,ProbabilityDistribution> givenDists;
				
				try {
					givenDists = source.getValues(id,markovBlanket);
				} catch (DataTableException e) {
					throw new RuntimeException("Error updating hiddens for " + id,e);
				}
				
				// Each blanket attribute's distribution for this instance becomes evidence for
				// inferring the node's class.
				Criteria givens = Criteria.createFromDistributions(
					new HashSet<ProbabilityDistribution>(givenDists.values()));
				ProbabilityDistribution inferedDist = network.inferProbability(node.getProbabilityClass(),
	                                                                           givens);
				
				// get returns null the first time an id is seen; the put below stores the new set,
				// or stores the same set again for a repeated id.
				THashSet<ProbabilityDistribution> userStore = store.get(id);
				
				if (userStore == null) {
					userStore = new THashSet<ProbabilityDistribution>();
				}
				
				userStore.add(inferedDist);
				
				store.put(id,userStore);
				
				// Returning true tells Trove to keep iterating; false would stop after this id.
				return true;
			}
		});
		
		// Second pass: writes each stored distribution back into the source under its own
		// attribute class and instance id.
		store.forEachEntry(new TIntObjectProcedure<THashSet<ProbabilityDistribution>>() {
			@Override
			public boolean execute(final int id, THashSet<ProbabilityDistribution> dists) {
				dists.forEach(new TObjectProcedure<ProbabilityDistribution>() {
					@Override
					public boolean execute(ProbabilityDistribution dist) {
						try {
							source.setValue(id,dist.getAttributeClass(),dist);
						} catch (DataTableException e) {
							throw new RuntimeException("Error updating hiddens for " + id,e);
						}

						return true;
					}
				});
				return true;
			}
		});
	}
	
	/**
	 * Collects the classes of the node's parents, its children, and its children's other parents.
	 * The node itself is skipped, so its own value is never among the givens. Example: for A→H→C
	 * with B→C, the blanket of H is {A, C, B}.
	 */
	private Set<AttributeClass> getMarkovBlanket(BayesianNetwork network, BayesNode node) {
		Set<AttributeClass> blanket = new HashSet<AttributeClass>();
		
		for (BayesNode parent : node.getParents()) {
			blanket.add(parent.getProbabilityClass());
		}
		
		for (BayesNode child : network.getChildren(node)) {
			blanket.add(child.getProbabilityClass());
			
			for (BayesNode childParent : child.getParents()) {
				if (childParent.equals(node)) { continue; }
				blanket.add(childParent.getProbabilityClass());
			}
		}
		
		return Collections.unmodifiableSet(blanket);		
	}
	
	/**
	 * Refits each node's CPT from the current counts; each row depends only on the source, not on
	 * the other CPTs.
	 */
	private void performMStepFuzzyCounting(TIntArrayList ids, BayesianNetwork network) 
											throws DataTableException {
						
		TopologicalOrderIterator<BayesNode, DefaultEdge> iterator = 
			new TopologicalOrderIterator<BayesNode, DefaultEdge>(network.getNetworkStructure());

		while (iterator.hasNext()) {
			calculateDistributions(ids,iterator.next());
		}
	}
		
	/**
	 * Throws IllegalArgumentException when the node has no CPT. Tables must exist before learning,
	 * since this code only fills in their rows.
	 */
	private void calculateDistributions(TIntArrayList ids, BayesNode node) 
										throws DataTableException {
						
		ConditionalProbabilityTable cpt = node.getCPT();
		
		if (cpt == null) {
			throw new IllegalArgumentException(node + "'s cpt must be initialized");
		}
		
		Iterator<Criteria> rows = cpt.iterator();
		
		Criteria row = null;
		
		while (rows.hasNext()) {
			row = rows.next();
			// Each row's criteria assigns one value to each conditional, and that row's
			// distribution is replaced in place.
			node.getCPT().setDistribution(row,calculateProbabilities(ids,node.getProbabilityClass(),row));
		}
	}
	
	/**
	 * Estimates P(value i | criteria) as count(criteria with value i) / count(criteria). Example:
	 * if 10 instances match the row and 4 of them have value 0, entry 0 becomes 0.4.
	 */
	protected ProbabilityDistribution calculateProbabilities(TIntArrayList ids, 
															 AttributeClass clazz, 
															 Criteria criteria)
					throws DataTableException {
		
		double denominator = fuzzyCount(ids,criteria);
	
		ProbabilityDistribution distribution = 
			new ProbabilityDistribution(clazz);
		double result = 0d;
			
		Attribute currentAssignment = null;
		for (int i = 0; i < clazz.getDegree(); i++) {		
			currentAssignment = new Attribute(clazz,(byte) i);
			
			Criteria currentCriteria = criteria.add(currentAssignment);
			
			result = fuzzyCount(ids,currentCriteria) / denominator;
			
			distribution.setProbability(i,result);
		}
								
		return distribution;			
	}
	
	/**
	 * All counts pass through here: each CPT row needs one call for the denominator plus one per
	 * value, e.g. 4 calls for a three-valued variable.
	 */
	protected double fuzzyCount(TIntArrayList ids, 
								Criteria criteria)
			throws DataTableException {
		
		return source.count(ids,criteria);
	}
}
