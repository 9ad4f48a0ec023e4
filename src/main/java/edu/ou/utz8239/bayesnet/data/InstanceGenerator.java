/*
 * Draws random instances from a Bayesian network by sampling each variable in the order returned
 * by getTopDownOrderedNodes. Each draw is conditioned on the values already drawn for that node's
 * CPT conditionals. The variable list is fixed at construction and exposed read-only, so
 * DataSetGenerator can use it for both the header and the rows.
 */
package edu.ou.utz8239.bayesnet.data;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;
import edu.ou.utz8239.bayesnet.probabilties.utils.RandomFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class InstanceGenerator {

    private final List<AttributeClass> generatableVars;
    private final BayesianNetwork network;
    
    public InstanceGenerator(BayesianNetwork net) {
	network = net;
	
	List<AttributeClass> tempList = new ArrayList<AttributeClass>();
	for(BayesNode node : network.getTopDownOrderedNodes()) {
	    tempList.add(node.getProbabilityClass());
	}
	generatableVars = Collections.unmodifiableList(tempList);
    }
    
    public List<Attribute> generateInstance() {
	List<Attribute> generatedInstance = new ArrayList<Attribute>();
	
	for(AttributeClass var : generatableVars) {
	    // A fresh Criteria is built from every value drawn so far; if one of a variable's
	    // conditionals has not been drawn yet, getAssignmentOfVar throws.
	    generatedInstance.add(getAssignmentOfVar(var, Criteria.createFromAttributes(new HashSet<Attribute>(generatedInstance))));
	}
	
	return Collections.unmodifiableList(generatedInstance);
    }
    
    public List<AttributeClass> getGeneratableVars() {
        return generatableVars;
    }
    
    private Attribute getAssignmentOfVar(AttributeClass var, Criteria givens) {
	BayesNode node = network.getNode(var);
	// Only the node's own conditionals are kept, so earlier values of unrelated variables do not
	// affect which distribution is looked up.
	Criteria criteriaWeNeed = givens.retainOnly(new HashSet<AttributeClass>(node.getCPT().getConditionals()));
	
	if(criteriaWeNeed.getDegree() != node.getCPT().getDegree()) {
	    throw new IllegalArgumentException("Unable to generate assignement because of missing criteria. Expected " + 
		    node.getCPT().getConditionals() + " but was given " + givens);
	}
	
	ProbabilityDistribution dist = node.getCPT().getDistribution(criteriaWeNeed);
	
	return dist.getAssignment(RandomFactory.getRandomGenerator());
    }
}
