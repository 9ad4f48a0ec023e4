/*
 * A single-method test on a Criteria that returns true when an implementation accepts it.
 */
package edu.ou.utz8239.bayesnet.probabilties.utils;

import edu.ou.utz8239.bayesnet.probabilties.Criteria;

public interface CPTFilter {

	public boolean accept(final Criteria criteria);
	
}
