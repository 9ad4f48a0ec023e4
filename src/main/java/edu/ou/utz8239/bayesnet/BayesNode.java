package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.CPTFactory;
import edu.ou.utz8239.bayesnet.probabilties.ConditionalProbabilityTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a node in the graph of a bayesian network. Each node 
 * is connected to an {@link AttributeClass} and stores its reference
 * to its node parents via its respective class in 
 * {@link BayesNode#getParents()}.
 * <p>
 * This class is not thread safe but only used as a reference link in the 
 * bayesian network graph. The {@link ConditionalProbabilityTable}
 * contains all the information about the node that is intended to be used.
 */
public class BayesNode {
	private final AttributeClass variable;
	private Collection<BayesNode> parents;
	private ConditionalProbabilityTable cpt;
	private int hash;
	
	/**
	 * Initializes this node with the following reference {@link AttributeClass}.
	 * @param pClass the attribute class this node represents
	 */
	public BayesNode(AttributeClass pClass) {
		this.variable = pClass;
		cpt = null;
	}
	
	/**
	 * Sets the parents for this node.
	 * @param parents the parents
	 */
	public void setParents(Collection<BayesNode> parents){
		this.parents = parents;
	}
	
	/**
	 * Returns the parents for this node.
	 * @return the parents of this node
	 */
	public Collection<BayesNode> getParents(){
		return this.parents;
	}
	/**
	 * Returns the {@link AttributeClass} this node represents.
	 * @return the attribute class for this node.
	 */
	public AttributeClass getProbabilityClass() {
		return variable;
	}
	
	/**
	 * Gets the conditional probability table that represents
	 * this node's conditional probability table. If such a table 
	 * does not exist, one is constructed from the node's parents and
	 * attribute class. Additionally a flat probability is attached
	 * to the table.
	 * @return the conditional probability table of this node
	 */
	public ConditionalProbabilityTable getCPT(){
		// The table is built on first use from the parents. setParents must have been called
		// before this, because iterating null parents throws NullPointerException. Conditionals
		// follow the parents' iteration order.
		if(cpt == null){
			List<AttributeClass> conditionals = new ArrayList<AttributeClass>();
			for(BayesNode node:this.parents){
				conditionals.add(node.getProbabilityClass());
			}
			/* Create the flat distribution */
			cpt = CPTFactory.createCPT(this.variable, conditionals);
		}
		return cpt;
	}
	
	/**
	 * Sets the table for this bayes node.
	 * @param cpt the conditional probability table
	 */
	public void setCPT(ConditionalProbabilityTable cpt){
		this.cpt = cpt;
	}
	
	@Override
	public String toString(){
		return variable.toString();
	}
	
	@Override
	public int hashCode(){
		// The hash is cached because the variable is final. Zero means "not yet computed", so a
		// computed value of 0 is just recomputed on each call. Example: a variable hash of 5 gives
		// 31 * 1 + 5 = 36.
		if(this.hash == 0){
			final int prime = 31;
			hash = 1;
			hash = prime * hash
					+ ((variable == null) ? 0 : variable.hashCode());
			return hash;
		}else{
			return hash;
		}
		
	}
	/**
	 * Equality depends only on the attribute class, not on parents or table, which keeps it
	 * consistent with hashCode. So a graph can hold at most one node per class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BayesNode other = (BayesNode) obj;
		if (variable == null) {
			if (other.variable != null)
				return false;
		} else if (!variable.equals(other.variable))
			return false;
		return true;
	}
	
}
