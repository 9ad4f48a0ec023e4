/*
 * Scoring contract for an attribute, against one criterion or, in the list form, against several
 * criteria.
 */
package edu.ou.utz8239.bayesnet.web;

import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;

import java.util.List;

public interface WebScorer {

	public double score(Attribute attr, Criteria criterion);
	public double[] score(Attribute attr, List<Criteria> criteria);
	
}
